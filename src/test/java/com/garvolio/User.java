package com.garvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garvolio.common.SignUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.utils.PrefsHelper;

import org.json.JSONObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.MuaServer;

/**
 * Plays the user, and the phone's part, in the tests: follows the screens the app starts, types,
 * taps, and waits for the app's server round trips on the main looper.
 */
public final class User {
	private User() {
	}

	/** The server replacement; the app is pointed at it before it first reads its address. */
	public static MuaServer server() throws Exception {
		return MuaServer.start();
	}

	/** A user the server knows already, registered through its own calls; returns the user. */
	public static JSONObject registered(String phone, String password) throws Exception {
		MuaServer server = server();
		Map<String, String> p = new HashMap<String, String>();
		p.put("phone", phone);
		// The code request must come first: registering reads the code the server put in codes.
		server.answer("AppGetRegisterValidateCode", p);
		p.put("code", server.codes.get(phone));
		// The password is sent as its MD5 hex digest.
		p.put("password", SignUtil.md5Hex(password));
		p.put("university", "北京理工学院");
		p.put("academy", "计算机学院");
		p.put("grade", "2024级");
		server.answer("AppValidateCodeAndRegisterUser", p);
		return server.users.get(phone);
	}

	/** A registered user, logged in as LoginRunnable leaves it: the prefs the calls read. */
	public static JSONObject loggedIn(String phone) throws Exception {
		JSONObject user = registered(phone, "secret1");
		PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("telephone", phone);
		prefs.putString("passWd", "secret1");
		prefs.putString("userId", user.getString("id"));
		prefs.putString("disSchool", user.getString("university"));
		// Both school ids take the university id.
		prefs.putInt("disSchoolId", user.getInt("universityId"));
		prefs.putInt("schoolId", user.getInt("universityId"));
		return user;
	}

	/**
	 * Runs the main looper, its clock moving on 100 ms a turn, until the condition holds, for up to
	 * 20 seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. Each turn moves the looper clock 100 ms and also sleeps
		// for real, so worker threads can answer.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				// A worker thread fills a list just before it posts its answer: let that land.
				Thread.sleep(50);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			// This real sleep lets background threads progress between looper turns.
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	/** The next screen the app started, which must be of the given class, brought up. */
	public static <T extends Activity> T next(Class<T> type) {
		// Idles first, so a start posted to the looper is recorded before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so each started screen is taken only once.
		Intent intent = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next screen the app started, which must be of the given class, left for its test. */
	public static Intent started(Class<? extends Activity> type) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent intent = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the app to start a screen of the given class and brings it up. */
	public static <T extends Activity> T awaitNext(Class<T> type) throws Exception {
		final Application app = (Application) RuntimeEnvironment.getApplication();
		// Peeks rather than takes, so next can still consume the intent.
		waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
		return next(type);
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Taps a row of a list, as its click listener sees it. */
	public static void tapRow(AdapterView<?> list, int position) {
		// The row view passed is null; only the position and id reach the listener.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/** The text of the app's latest toast, whose view holds a tv_toast text. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with a custom view shows its tv_toast text. A toast without a view falls back to
		// the recorded text.
		return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.tv_toast)).getText().toString();
	}

	/**
	 * Pulls the list up from its end, as the user does: the list goes into its refreshing state
	 * and its refresh listener runs.
	 */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshBase list) throws Exception {
		// The listener field is private, so it is read by reflection and depends on that field
		// name.
		java.lang.reflect.Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		// The list enters its refreshing state without the scroll animation, then the listener
		// runs as after a real pull.
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener) field.get(list)).onRefresh(list);
	}

	/**
	 * Runs the services the app started, which Robolectric only records: each start intent goes
	 * to a DownloadService as the system would hand it.
	 */
	public static void runServices() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		Intent intent;
		// Drains every recorded start. Each one gets a fresh service, created and then started
		// once with start id 1.
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(com.garvolio.services.DownloadService.class, intent).create().startCommand(0, 1);
		}
	}

	/**
	 * Sets the phone's network: "wifi", "mobile" or null for none; connectivity is broadcast. The
	 * Wi-Fi radio stays on when it is connected nowhere.
	 */
	public static void network(String type) {
		Application app = (Application) RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = network(android.net.ConnectivityManager.TYPE_WIFI, "wifi".equals(type));
		android.net.NetworkInfo mobile = network(android.net.ConnectivityManager.TYPE_MOBILE, "mobile".equals(type));
		Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, mobile);
		// The active network is the one named; null leaves none active.
		Shadows.shadowOf(cm).setActiveNetworkInfo(type == null ? null : "wifi".equals(type) ? wifi : mobile);
		// The broadcast is followed by an idle, so the app's receivers run before this returns.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static android.net.NetworkInfo network(int type, boolean up) {
		// isAvailable is always true, so the radio stays on even when disconnected.
		return org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				up ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
	}

	/** Waits for the app's alert dialog and presses its positive button. */
	public static void confirm() throws Exception {
		// Waits until the latest dialog is an AlertDialog and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The rows of data a pull-to-refresh list shows, its loading rows left out. */
	public static int rows(PullToRefreshBase<android.widget.ListView> list) {
		// Unwraps the header and footer adapter so the loading rows are not counted. The cast
		// assumes the list has wrapped its adapter.
		return ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
