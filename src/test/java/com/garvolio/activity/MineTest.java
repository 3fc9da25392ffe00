/*
 * Exercises the Mine tab and the screens behind it (profile, nickname, avatar from camera or
 * gallery, settings, feedback and collections) and also the crash log, against the server
 * replacement. Before each test a fresh phone is registered and its login prefs written by
 * User.loggedIn, so screens that read userId find one. The camera, gallery and crop apps are
 * played by the test: it reads the intent the screen started, writes the picture where asked and
 * calls onActivityResult with the request code the screen expects. The server's users, photos and
 * feedback maps are read afterwards to check what arrived.
 */
package com.garvolio.activity;

import static com.garvolio.User.awaitNext;
import static com.garvolio.User.next;
import static com.garvolio.User.rows;
import static com.garvolio.User.started;
import static com.garvolio.User.tap;
import static com.garvolio.User.tapRow;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.type;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvolio.R;
import com.garvolio.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.PrefsHelper;
import com.vi.node.SearchItemNode;
import com.vi.node.WebviewNode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private MuaServer server;
	private JSONObject user;
	private String phone;

	@Before
	public void logIn() throws Exception {
		server = User.server();
		// nextInt(899) gives 0 to 898, so the suffix runs from 100 to 998 and the phone always has
		// eleven digits. A random suffix makes reusing a number that is already registered
		// unlikely.
		phone = "13700000" + (100 + new Random().nextInt(899));
		user = User.loggedIn(phone);
	}

	/** Logs in through the log-in screen, which stores the profile the server sends. */
	private void logInThroughApp() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_account_edit, phone);
		type(login, R.id.login_pwd_edit, "secret1");
		tap(login, R.id.login_login_btn);
		awaitNext(MainActivity.class);
	}

	/**
	 * Tab index 2 holds the Mine screen. The main looper is idled after the click so the tab's
	 * content is set up before its texts are read.
	 */
	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void mineTabShowsNameVersionAndOpensItsScreens() throws Exception {
		MainActivity main = mineTab();
		// With no nickname pref the name shows app_name. Once nickname is stored, only a newly
		// built tab shows it, so the value is read when the tab is set up.
		assertEquals(main.getString(R.string.app_name), text(main, R.id.mine_nickname));
		assertEquals("V1.0", text(main, R.id.version_text));
		int[] rows = { R.id.mine_item_relativelayout, R.id.mine_collect_relativelayout, R.id.mine_bag_relativelayout,
				R.id.mine_suggest_relativelayout, R.id.mine_set_relativelayout, R.id.mine_head_img };
		Class<?>[] screens = { MineInfoActivity.class, CollectActivity.class, MinebagActivity.class, SuggestActivity.class,
				SettingActivity.class, UpheadActivity.class };
		// rows and screens are parallel arrays: tapping rows[i] must start screens[i]. started
		// takes each intent off the queue, so every tap is checked on its own.
		for (int i = 0; i < rows.length; i++) {
			tap(main, rows[i]);
			started(screens[i].asSubclass(Activity.class));
		}

		PrefsHelper.getInstance(main).putString("nickname", "小明同学");
		main = mineTab();
		assertEquals("小明同学", text(main, R.id.mine_nickname));
	}

	@Test
	public void profileShowsLoginAndEditsSchoolCollegeGrade() throws Exception {
		logInThroughApp();
		// A controller is used, not setupActivity, so the profile can be paused while the pickers
		// run and resumed afterwards to show the stored choices.
		ActivityController<MineInfoActivity> controller = Robolectric.buildActivity(MineInfoActivity.class).setup();
		MineInfoActivity info = controller.get();
		assertEquals("北京理工学院", text(info, R.id.my_info_graduation));
		assertEquals("计算机学院", text(info, R.id.my_info_major));
		assertEquals("2024级", text(info, R.id.my_info_grade));
		// Values come from the profile the login stored: the school, college and grade that
		// User.registered sent, and 0 in my_info_jifeng.
		assertEquals("0", text(info, R.id.my_info_jifeng));

		tap(info, R.id.my_info_graduation_relat_view);
		controller.pause();
		final SelSchoolActivity school = next(SelSchoolActivity.class);
		final ExpandableListView schools = (ExpandableListView) school.findViewById(R.id.sch_exp_list);
		waitFor(() -> schools.getExpandableListAdapter() != null);
		// Child 0 of city group 1, college row 1 and grade row 2 are chosen. The server then holds
		// universityId 3 and a grade two years below the current one.
		schools.expandGroup(1);
		tapRow(schools, schools.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)));
		tap(school, R.id.next_step_btn);
		final SelCollegeActivity college = next(SelCollegeActivity.class);
		final ListView colleges = (ListView) college.findViewById(R.id.selcollege_listview);
		waitFor(() -> colleges.getAdapter() != null);
		tapRow(colleges, 1);
		tap(college, R.id.selcollege_next);
		final SelGradeActivity grade = next(SelGradeActivity.class);
		final ListView grades = (ListView) grade.findViewById(R.id.selgrade_listview);
		waitFor(() -> grades.getAdapter() != null);
		tapRow(grades, 2);
		tap(grade, R.id.selgrade_next);
		// Confirming the change is what finishes all three pickers.
		User.confirm();
		waitFor(() -> school.isFinishing() && college.isFinishing() && grade.isFinishing());

		String chosen = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2) + "级";
		JSONObject stored = server.users.get(phone);
		assertEquals("上海海洋学院", stored.getString("university"));
		assertEquals(3, stored.getInt("universityId"));
		assertEquals("经济管理学院", stored.getString("academy"));
		assertEquals(chosen, stored.getString("grade"));
		// Resuming is enough for the profile to show the new school, college and grade without
		// being rebuilt.
		controller.resume();
		assertEquals("上海海洋学院", text(info, R.id.my_info_graduation));
		assertEquals("经济管理学院", text(info, R.id.my_info_major));
		assertEquals(chosen, text(info, R.id.my_info_grade));
	}

	@Test
	public void nicknameNeedsItsLengthAndIsStored() throws Exception {
		// An empty nickname and a two-character one get the same refusal toast; 小明同学 is accepted.
		final MdyNicknameActivity edit = Robolectric.setupActivity(MdyNicknameActivity.class);
		tap(edit, R.id.mdy_nickname_save);
		assertEquals(edit.getString(R.string.nickname_err_hint), toast());
		type(edit, R.id.mdy_nickname_edit, "小明");
		tap(edit, R.id.mdy_nickname_save);
		assertEquals(edit.getString(R.string.nickname_err_hint), toast());
		type(edit, R.id.mdy_nickname_edit, "小明同学");
		tap(edit, R.id.mdy_nickname_save);
		// The server stores the nickname as realName, and the app also keeps it in the nickname
		// pref that the Mine tab reads.
		User.confirm();
		assertEquals("小明同学", server.users.get(phone).getString("realName"));
		assertEquals("小明同学", PrefsHelper.getInstance(edit).getString("nickname"));
		waitFor(() -> edit.isFinishing());
	}

	/** A photo of size x size pixels of noise, as a JPEG at the given path. */
	private static void photo(File path, int size) throws Exception {
		// Seeding with size makes the noise repeatable. Every pixel is opaque with a random
		// colour, which JPEG compresses poorly, so a 700-pixel photo exceeds 200 KB.
		Random random = new Random(size);
		int[] pixels = new int[size * size];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0xffffff);
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
		path.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** Plays the crop app: a copy of the picture at its output, and a result. */
	private static void crop(UpheadActivity screen, Intent request, File picture) throws Exception {
		// The crop request must ask for a 60-pixel output. The picture is copied to the path in
		// its EXTRA_OUTPUT, and the result arrives as request code 3.
		assertEquals("com.android.camera.action.CROP", request.getAction());
		assertEquals(60, request.getIntExtra("outputX", 0));
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picture.toPath(), new File(output.getPath()).toPath());
		screen.onActivityResult(3, Activity.RESULT_OK, new Intent());
	}

	/** The phone's media scanner, which a capture intent hands its file to: it keeps the file's address. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Answers any call with a file Uri built from arg under EXTRA_STREAM; query and the write
		 * methods do nothing.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromCameraIsShrunkUploadedAndShown() throws Exception {
		// MediaScanner is registered under the MediaStore authority before the screen is set up,
		// so the app's calls to that authority reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		final UpheadActivity uphead = Robolectric.setupActivity(UpheadActivity.class);
		tap(uphead, R.id.take_photo);
		Intent camera = Shadows.shadowOf(uphead).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The shot is written at the file named by the capture intent, and request code 1 comes
		// back with no data, so the screen must find the file itself.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo(shot, 700);
		// A shot over 200 KB makes the screen shrink it: the upload must be at most 200 KB and
		// equal saveHead.jpg in the external cache.
		assertTrue(shot.length() > 200 * 1024);
		uphead.onActivityResult(1, Activity.RESULT_OK, null);
		crop(uphead, Shadows.shadowOf(uphead).getNextStartedActivity(), shot);

		waitFor(() -> uphead.isFinishing());
		assertEquals(uphead.getString(R.string.uphead_upload_success), toast());
		byte[] uploaded = server.photos.get(user.getString("id") + ".jpg");
		assertTrue(uploaded.length <= 200 * 1024);
		File saved = new File(uphead.getExternalCacheDir(), "saveHead.jpg");
		assertArrayEquals(uploaded, Files.readAllBytes(saved.toPath()));
		// headurl is the server's base, then photo/, then the user id with .jpg.
		assertEquals(server.base + "photo/" + user.getString("id") + ".jpg", PrefsHelper.getInstance(uphead).getString("headurl"));

		MainActivity main = mineTab();
		final ImageView head = (ImageView) main.findViewById(R.id.mine_head_img);
		// Without a picture the avatar is only the default background.
		waitFor(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryIsUploaded() throws Exception {
		// On the gallery path, request code 2 returns the picked file's Uri and the crop must be
		// asked to work on that same Uri. The 100-pixel picture is then uploaded unchanged.
		final UpheadActivity uphead = Robolectric.setupActivity(UpheadActivity.class);
		tap(uphead, R.id.local_photo);
		Intent gallery = Shadows.shadowOf(uphead).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
		photo(picked, 100);
		uphead.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent cropping = Shadows.shadowOf(uphead).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), cropping.getData());
		crop(uphead, cropping, picked);
		waitFor(() -> uphead.isFinishing());
		assertArrayEquals(Files.readAllBytes(picked.toPath()), server.photos.get(user.getString("id") + ".jpg"));
	}

	@Test
	public void settingsSwitchesUpdateAndPasswordChange() throws Exception {
		PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		// autoWifi 2 shows its switch off and autoGprs 1 shows it on. Each tap flips the value
		// between 1 and 2, and the switch background follows.
		prefs.putInt("autoWifi", 2);
		prefs.putInt("autoGprs", 1);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		View wifi = settings.findViewById(R.id.auto_down_wifi_switch);
		assertEquals(R.drawable.setting_switch_bg_off, Shadows.shadowOf(wifi.getBackground()).getCreatedFromResId());
		tap(settings, R.id.rl_down_wifi_switch);
		assertEquals(1, prefs.getInt("autoWifi"));
		assertEquals(R.drawable.setting_switch_bg_on, Shadows.shadowOf(wifi.getBackground()).getCreatedFromResId());
		tap(settings, R.id.rl_down_gprs_switch);
		assertEquals(2, prefs.getInt("autoGprs"));
		assertEquals(R.drawable.setting_switch_bg_off,
				Shadows.shadowOf(settings.findViewById(R.id.auto_down_gprs_switch).getBackground()).getCreatedFromResId());

		// The version row must raise UmengUpdateAgent.checks by exactly one.
		int checks = com.umeng.update.UmengUpdateAgent.checks;
		tap(settings, R.id.rl_out_version);
		assertEquals(checks + 1, com.umeng.update.UmengUpdateAgent.checks);
		tap(settings, R.id.rl_reset_pwd);
		started(ResetpwActivity.class);
	}

	@Test
	public void feedbackNeedsTextAndIsStored() throws Exception {
		final SuggestActivity suggest = Robolectric.setupActivity(SuggestActivity.class);
		tap(suggest, R.id.suggest_button_submit);
		assertEquals(suggest.getString(R.string.suggest_toast_content_can_not_be_empty), toast());
		type(suggest, R.id.suggest_edit_text_feedback, "希望增加夜间模式");
		// The size before the tap marks where the new entry lands, so any earlier feedback entries
		// are skipped.
		int before = server.feedback.size();
		tap(suggest, R.id.suggest_button_submit);
		// The entry is there once the confirm dialog's positive button is pressed, and it carries
		// feedbackType problemFeed.
		User.confirm();
		assertEquals("希望增加夜间模式", server.feedback.get(before).get("content"));
		assertEquals("problemFeed", server.feedback.get(before).get("feedbackType"));
		waitFor(() -> suggest.isFinishing());
	}

	/**
	 * Adds a collection entry straight through the server call, for the logged-in user, with the
	 * given information type and id.
	 */
	private void collect(String type, String id) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getString("id"));
		p.put("informationType", type);
		p.put("informationId", id);
		server.answer("AppAddInformationCollection", p);
	}


	@Test
	public void collectionsPageOpenAndDelete() throws Exception {
		// Eleven news items, n101 to n111, plus one material, m07, give twelve rows. That is a
		// first page of ten, a second pull adding two, and a third pull that finds nothing.
		for (int i = 1; i <= 11; i++) {
			collect("campusNews", String.format("n1%02d", i));
		}
		collect("studyMaterial", "m07");
		ActivityController<CollectActivity> controller = Robolectric.buildActivity(CollectActivity.class).create().start().resume();
		final CollectActivity collections = controller.get();
		// The first page answers while the screen is paused; coming back asks for it again.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.pause();
		// The pause must outlast the first request, which is over once mReqRuning is false, before
		// resume is called.
		waitFor(() -> !collections.mReqRuning);
		controller.resume().visible();
		final PullToRefreshListView list = (PullToRefreshListView) collections.findViewById(R.id.collect_list);
		// rows counts only the wrapped adapter, so the list's loading rows are left out.
		waitFor(() -> rows(list) == 10);
		User.pull(list);
		waitFor(() -> rows(list) == 12);
		User.pull(list);
		waitFor(() -> collections.getString(R.string.loadmore_nodata).equals(toast()));

		ListView shown = list.getRefreshableView();
		// Positions are one ahead of the ids passed: position 2 opens n111, and position 1 is m07.
		shown.performItemClick(null, 2, 1);
		// rl_cancel_collect opens the item. A news item opens a WebviewActivity page at the
		// server's page/news/ address, and a material opens DetailsActivity with entry type 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel_collect).performClick();
		WebviewNode page = started(WebviewActivity.class).getParcelableExtra(WebviewActivity.EXTRAS_WEBVIEW_NODE);
		assertEquals("宿舍安全检查通报", page.title);
		assertEquals(server.base + "page/news/n111", page.url);

		shown.performItemClick(null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel_collect).performClick();
		// The material's screen starts later than the news page, so its start is waited for.
		waitFor(() -> Shadows.shadowOf(collections).peekNextStartedActivity() != null);
		Intent details = started(DetailsActivity.class);
		assertEquals("m07", ((SearchItemNode) details.getParcelableExtra(DetailsActivity.EXTRAS_NODE)).id);
		assertEquals(2, details.getIntExtra(DetailsActivity.EXTRAS_ENTRYTYPE, 0));

		shown.performItemClick(null, 1, 0);
		// rl_edit_classify deletes the collection entry, leaving one row fewer and no m07 entry on
		// the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_edit_classify).performClick();
		waitFor(() -> collections.getString(R.string.delete_succ).equals(toast()));
		assertEquals(11, rows(list));
		assertNull(server.collection(user.getString("id"), "studyMaterial/m07"));

		// A dialog given only the open action runs it.
		final boolean[] opened = { false };
		java.util.ArrayList one = new java.util.ArrayList();
		one.add((View.OnClickListener) v -> opened[0] = true);
		new com.vi.dialog.CollectLongPressDialog(collections, one).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel_collect).performClick();
		assertTrue(opened[0]);
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The system's handler, which ends the app, gets the exception after the log.
		final Throwable[] handedOn = { null };
		// This handler is installed before SettingActivity is set up, so the app's handler has it
		// to pass the exception on to; handedOn records that it was passed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		Robolectric.setupActivity(SettingActivity.class);
		Thread failing = new Thread(() -> {
			throw new IllegalStateException("坏掉了");
		});
		failing.start();
		failing.join();
		// The log is read as gb2312. It must hold the exception line and a stack frame from this
		// class, where the thread's lambda threw.
		final File log = new File(Environment.getExternalStorageDirectory(), "mua_uncatchexce.log");
		waitFor(() -> log.exists() && log.length() > 0);
		String written = new String(Files.readAllBytes(log.toPath()), "gb2312");
		assertTrue(written.contains("java.lang.IllegalStateException: 坏掉了"));
		assertTrue(written.contains("at com.garvolio.activity.MineTest"));
		assertEquals("坏掉了", handedOn[0].getMessage());
	}
}
