/*
 * Drives the sign-up, log-in, launch, password-reset, SMS-code and log-out screens as a user
 * would, against the server replacement that each test starts first. Most tests seed the server
 * through User.registered, then step through screens with User.next or awaitNext. Those helpers
 * take the next started intent from the application and bring it up. The tests then check toasts,
 * dialog contents, stored prefs and the server's users and codes maps. pickSchoolCollegeGrade is
 * the shared path from StartupActivity through the school, college and grade pickers to
 * RegisterActivity, and both registration tests use it.
 */
package com.garvolio.activity;

import static com.garvolio.User.awaitNext;
import static com.garvolio.User.next;
import static com.garvolio.User.tap;
import static com.garvolio.User.tapRow;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.type;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvolio.R;
import com.garvolio.User;
import com.garvolio.common.SignUtil;
import com.utils.PrefsHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private MuaServer server;

	@Before
	public void startServer() throws Exception {
		// Keeping the started server lets each test read the codes it handed out and the users it
		// stored.
		server = User.server();
	}

	/**
	 * Walks from the startup screen to a set-up RegisterActivity with the second school of the
	 * first city, the second college and the second grade chosen. Each picker is first left empty
	 * to check that its next button refuses with a toast.
	 */
	private RegisterActivity pickSchoolCollegeGrade() throws Exception {
		StartupActivity startup = Robolectric.setupActivity(StartupActivity.class);
		tap(startup, R.id.register_btn);
		final SelSchoolActivity school = next(SelSchoolActivity.class);
		final ExpandableListView schools = (ExpandableListView) school.findViewById(R.id.sch_exp_list);
		// The school list is filled only after a server round trip, so group 0 does not exist
		// until an adapter is set.
		waitFor(() -> schools.getExpandableListAdapter() != null);
		tap(school, R.id.next_step_btn);
		assertEquals(school.getString(R.string.str_initialize_choose_campus), toast());
		assertEquals("北京", ((com.vi.node.ItemGroup) schools.getExpandableListAdapter().getGroup(0)).keyword);
		schools.expandGroup(0);
		// The packed position names child 1 of group 0, and getFlatListPosition turns it into the
		// row index tapRow needs. That index is only valid after expandGroup(0) has made the
		// children visible.
		tapRow(schools, schools.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)));
		assertEquals("北京师范学院", text(school, R.id.cur_school_text));
		// Closing the school's city keeps the school chosen.
		tapRow(schools, schools.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
		tap(school, R.id.next_step_btn);

		final SelCollegeActivity college = next(SelCollegeActivity.class);
		final ListView colleges = (ListView) college.findViewById(R.id.selcollege_listview);
		waitFor(() -> colleges.getAdapter() != null);
		// Two colleges are offered for the chosen school; row 1 comes back as 数学科学学院 in the
		// registered user.
		assertEquals(2, colleges.getAdapter().getCount());
		tap(college, R.id.selcollege_next);
		assertEquals(college.getString(R.string.str_1), toast());
		tapRow(colleges, 1);
		tap(college, R.id.selcollege_next);

		final SelGradeActivity grade = next(SelGradeActivity.class);
		final ListView grades = (ListView) grade.findViewById(R.id.selgrade_listview);
		waitFor(() -> grades.getAdapter() != null);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Five grades are listed. Row 1 gives the grade one year below the current one, which the
		// registration test checks as (YEAR - 1) + 级.
		assertEquals(5, grades.getAdapter().getCount());
		tap(grade, R.id.selgrade_next);
		assertEquals(grade.getString(R.string.str_2), toast());
		tapRow(grades, 1);
		tap(grade, R.id.selgrade_next);
		return next(RegisterActivity.class);
	}

	@Test
	public void registerPicksSchoolCollegeGradeAndLogsIn() throws Exception {
		final RegisterActivity register = pickSchoolCollegeGrade();
		// The number check runs on the tap itself, so the toast is read at once without waitFor.
		type(register, R.id.register_edit_number, "1380000");
		tap(register, R.id.clearup_btn_authcode);
		assertEquals(register.getString(R.string.edit_number_err), toast());

		type(register, R.id.register_edit_number, "13800000001");
		tap(register, R.id.clearup_btn_authcode);
		// Two waits: the server must have recorded a code, and the button text must have turned
		// into the countdown ending with auth_reget_smscode_wait.
		waitFor(() -> server.codes.containsKey("13800000001"));
		waitFor(() -> text(register, R.id.clearup_btn_authcode).endsWith(register.getString(R.string.auth_reget_smscode_wait)));
		// A three-digit code and then a five-character password each fail their length check
		// before the real code and a seven-character password are sent.
		type(register, R.id.register_edit_authcode, "123");
		tap(register, R.id.register_btn_over);
		assertEquals(register.getString(R.string.edit_authcode_len_err), toast());
		type(register, R.id.register_edit_authcode, server.codes.get("13800000001"));
		type(register, R.id.register_edit_passwd, "12345");
		tap(register, R.id.register_btn_over);
		assertEquals(register.getString(R.string.edit_passwd_len_err), toast());
		type(register, R.id.register_edit_passwd, "secret1");
		tap(register, R.id.register_btn_over);

		// Registration ends on MainActivity. The server's stored user then shows the school,
		// college and grade picked above, and the phone is kept in the telephone pref.
		awaitNext(MainActivity.class);
		JSONObject user = server.users.get("13800000001");
		assertEquals("北京师范学院", user.getString("university"));
		assertEquals("数学科学学院", user.getString("academy"));
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1) + "级", user.getString("grade"));
		assertEquals("13800000001", PrefsHelper.getInstance(register).getString("telephone"));
	}

	@Test
	public void alreadyRegisteredPhoneOffersLoginAndReset() throws Exception {
		// The phone is registered before the picker path, so asking for a code brings up a dialog
		// in place of a countdown.
		User.registered("13800000002", "secret1");
		final RegisterActivity register = pickSchoolCollegeGrade();
		type(register, R.id.register_edit_number, "13800000002");
		tap(register, R.id.clearup_btn_authcode);
		// The wait looks for the row id, not just any dialog, so it passes only once this dialog's
		// layout is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rl_reg_reginit) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Color.BLACK, ((TextView) ((ViewGroup) dialog.findViewById(R.id.rl_reg_reginit)).getChildAt(0)).getCurrentTextColor());
		dialog.findViewById(R.id.rl_reg_reginit).performClick();
		// The dialog stays open between the two clicks. next consumes started intents in order, so
		// each click's screen is checked right after that click.
		next(LoginActivity.class);
		dialog.findViewById(R.id.rl_reg_goto_login).performClick();
		next(ResetpwActivity.class);
	}

	@Test
	public void loginChecksInputAndPassword() throws Exception {
		User.registered("13800000003", "secret1");
		// Input checks run in order, an account too short and then a password too short, each
		// giving its toast at once. Only a well-formed wrong password reaches the server, so its
		// toast is waited for.
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_account_edit, "138");
		tap(login, R.id.login_login_btn);
		assertEquals(login.getString(R.string.account_err_hint), toast());
		type(login, R.id.login_account_edit, "13800000003");
		type(login, R.id.login_pwd_edit, "123");
		tap(login, R.id.login_login_btn);
		assertEquals(login.getString(R.string.pwd_err_hint), toast());
		type(login, R.id.login_pwd_edit, "wrong12");
		tap(login, R.id.login_login_btn);
		waitFor(() -> login.getString(R.string.login_err_hint).equals(toast()));

		type(login, R.id.login_pwd_edit, "secret1");
		tap(login, R.id.login_login_btn);
		awaitNext(MainActivity.class);
		// A successful login finishes the login screen, and a fresh LoginActivity fills its
		// account field from what the login stored.
		assertTrue(login.isFinishing());
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals("13800000003", text(again, R.id.login_account_edit));
	}

	@Test
	public void launchWithSavedLoginLogsInOrFallsBackToStartup() throws Exception {
		// Saved telephone and passWd prefs make BootActivity log in by itself and go to
		// MainActivity. After passWd is changed to one the server does not know, the same launch
		// goes to StartupActivity instead, and both times the boot screen finishes.
		User.registered("13800000004", "secret1");
		PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("telephone", "13800000004");
		prefs.putString("passWd", "secret1");
		BootActivity boot = Robolectric.setupActivity(BootActivity.class);
		awaitNext(MainActivity.class);
		assertTrue(boot.isFinishing());

		prefs.putString("passWd", "changed1");
		boot = Robolectric.setupActivity(BootActivity.class);
		awaitNext(StartupActivity.class);
		assertTrue(boot.isFinishing());
	}

	@Test
	public void resetPasswordWithCode() throws Exception {
		// Asking for a code ends with the cc_mobile_invalid toast once the request returns. The
		// code the server recorded is then typed with a new password, and the confirm dialog's
		// positive button sends it.
		User.registered("13800000005", "secret1");
		final ResetpwActivity reset = Robolectric.setupActivity(ResetpwActivity.class);
		type(reset, R.id.number, "13800000005");
		tap(reset, R.id.btn_authcode);
		waitFor(() -> reset.getString(R.string.cc_mobile_invalid).equals(toast()));
		type(reset, R.id.authcode, server.codes.get("13800000005"));
		type(reset, R.id.passwd, "newpass1");
		tap(reset, R.id.btn_fgtwd);
		User.confirm();
		waitFor(() -> reset.isFinishing());

		// Logs in through the server itself, not the app, to check that the old password and the
		// new one now get different status codes.
		Map<String, String> p = new HashMap<String, String>();
		p.put("account", "13800000005");
		p.put("password", SignUtil.md5Hex("secret1"));
		assertEquals(704, server.answer("AppHandleUserLogin", p).getJSONObject("response_header").getInt("statusCode"));
		p.put("password", SignUtil.md5Hex("newpass1"));
		assertEquals(801, server.answer("AppHandleUserLogin", p).getJSONObject("response_header").getInt("statusCode"));
	}

	/** The phone's SMS inbox: one unread message. */
	public static class Inbox extends ContentProvider {
		/**
		 * Text of the single unread message, or null for an empty inbox. It is static so the test
		 * can set it between queries.
		 */
		static String body;
		/**
		 * The cursor handed out by the latest query, kept so the test can check that the app
		 * closed it.
		 */
		static Cursor last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with read set to 0 when body is set; no rows otherwise.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "read", "body" });
			if (body != null) {
				cursor.addRow(new Object[] { 1, "10690000", 0, body });
			}
			return last = cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void smsCodeFillsTheCodeField() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		final ResetpwActivity reset = Robolectric.setupActivity(ResetpwActivity.class);
		type(reset, R.id.number, "13800000006");
		User.registered("13800000006", "secret1");
		tap(reset, R.id.btn_authcode);
		waitFor(() -> server.codes.containsKey("13800000006") && reset.getString(R.string.cc_mobile_invalid).equals(toast()));
		// First a message holding six digits but not in the expected form, which must leave the
		// code field empty. Then a message built from auth_sender_name and the real code, which
		// must fill it.
		Inbox.body = "验证码 111111 已过期";
		reset.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		// A condition that is already true still idles the looper for 100 ms and then until empty,
		// which gives the change observer its turn.
		waitFor(() -> true);
		assertEquals("", text(reset, R.id.authcode));
		Inbox.body = "【" + reset.getString(R.string.auth_sender_name) + "】您的验证码是" + server.codes.get("13800000006") + "，请勿泄露";
		reset.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		waitFor(() -> text(reset, R.id.authcode).equals(server.codes.get("13800000006")));
		// The app must close the cursor it got from the inbox query.
		assertTrue(Inbox.last.isClosed());
	}

	@Test
	public void logoutFromSettingsGoesBackToStartup() throws Exception {
		// No user is logged in here. Tapping exit shows a dialog whose negative button logs out,
		// starts StartupActivity and finishes the settings screen.
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		tap(settings, R.id.user_exit_btn);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(StartupActivity.class);
		assertTrue(settings.isFinishing());
	}
}
