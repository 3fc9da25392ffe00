/*
 * Tests the main screen: its three tabs and exit confirmation, the home tab's school header, top
 * carousel, function pages, and calendar, the retry after a failed load, and switching schools
 * through the picker. Each test starts with 北京理工学院, id 1, stored in prefs, so the home tab loads
 * that school's data from the test server. The home helper returns a controller only after the top
 * pager has an adapter and the loading view is gone, and pickSchool drives the picker activity by
 * hand, pausing and resuming the main screen around it.
 */
package com.vi.fragment;

import static com.garvolio.User.next;
import static com.garvolio.User.started;
import static com.garvolio.User.tap;
import static com.garvolio.User.tapRow;
import static com.garvolio.User.text;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvolio.R;
import com.garvolio.User;
import com.garvolio.activity.CalendarActivity;
import com.garvolio.activity.MainActivity;
import com.garvolio.activity.SearchActivity;
import com.garvolio.activity.SelSchoolActivity;
import com.garvolio.activity.ViewNewsActivity;
import com.garvolio.activity.WebviewActivity;
import com.utils.PrefsHelper;
import com.vi.node.WebviewNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MuaServer server;

	@Before
	public void chooseSchool() throws Exception {
		server = User.server();
		PrefsHelper prefs = PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
		// The home tab reads the chosen school's name and id from these prefs when it loads.
		prefs.putString("disSchool", "北京理工学院");
		prefs.putInt("disSchoolId", 1);
	}

	private static View loading(Activity main) {
		return main.findViewById(R.id.loading_view_container);
	}

	/** The main screen with its home tab loaded. */
	private ActivityController<MainActivity> home() throws Exception {
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final ViewPager top = (ViewPager) controller.get().findViewById(R.id.home_top_vp);
		// The home data is loaded once the top pager has an adapter and the loading view is no
		// longer visible.
		waitFor(() -> top.getAdapter() != null && loading(controller.get()).getVisibility() != View.VISIBLE);
		return controller;
	}

	@Test
	public void mainScreenHasThreeTabsAndAsksBeforeLeaving() throws Exception {
		// Records the update check counter so the test can see one more check from creating the
		// main screen.
		int checks = com.umeng.update.UmengUpdateAgent.checks;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(checks + 1, com.umeng.update.UmengUpdateAgent.checks);
		TabWidget tabs = ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		assertEquals(3, tabs.getTabCount());
		assertEquals("首页", ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tab_textview)).getText());
		assertEquals("资讯", ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tab_textview)).getText());
		assertEquals("我的", ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tab_textview)).getText());
		assertNotNull(((ImageView) tabs.getChildTabViewAt(2).findViewById(R.id.tab_imageview)).getDrawable());

		tabs.getChildTabViewAt(2).performClick();
		// Runs the main looper's queued work so the tab switch and the mine page's views are in
		// place.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.mine_nickname));
		assertEquals(R.drawable.tab_select_bg, Shadows.shadowOf(tabs.getChildTabViewAt(2).getBackground()).getCreatedFromResId());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Back alone does not finish the screen; it only opens the question.
		assertTrue(!main.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
	}

	@Test
	public void homeShowsTheSchoolAndOpensItsLinks() throws Exception {
		MainActivity main = home().get();
		assertEquals("北京理工学院", text(main, R.id.home_school_text));
		final ImageView logo = (ImageView) main.findViewById(R.id.home_school_logo);
		// The server's logo is 64 pixels wide, the default one 32.
		waitFor(() -> logo.getDrawable().getIntrinsicWidth() == 64);

		ViewPager top = (ViewPager) main.findViewById(R.id.home_top_vp);
		assertEquals(3, top.getAdapter().getCount());
		main.findViewById(R.id.homeactivity_ly_item_ly).performClick();
		Intent article = started(ViewNewsActivity.class);
		assertEquals("北京理工学院举行冬季运动会", article.getStringExtra(ViewNewsActivity.EXTRA_TITLE));
		assertEquals(server.base + "page/top/101", article.getStringExtra(ViewNewsActivity.EXTRA_LINKURL));

		ViewPager functions = (ViewPager) main.findViewById(R.id.home_func_vp);
		assertEquals(2, functions.getAdapter().getCount());
		// The indicator reads page/count for the two function pages.
		assertEquals("1/2", text(main, R.id.home_func_vp_indi));
		ViewGroup firstPage = (ViewGroup) functions.getChildAt(0);
		assertEquals(5, firstPage.getChildCount());
		firstPage.getChildAt(1).performClick();
		WebviewNode link = started(WebviewActivity.class).getParcelableExtra(WebviewActivity.EXTRAS_WEBVIEW_NODE);
		assertEquals("成绩查询", link.title);
		assertEquals(server.base + "page/fun/12", link.url);

		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1 to match the shown month.
		assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DAY_OF_MONTH) + "日",
				text(main, R.id.home_calender_msg_year));
		assertEquals("第15周", text(main, R.id.home_calender_msg_week));
		assertEquals("距离期末考试还有21天", text(main, R.id.home_calender_msg_cur_week));

		tap(main, R.id.home_school_search_ly);
		started(SearchActivity.class);
	}

	@Test
	public void failedLoadOffersRetry() throws Exception {
		// The server has no school with id 99, so the home load fails and shows retry.
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("disSchoolId", 99);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.loading_view_retry_button).getVisibility() == View.VISIBLE);
		// Leaving the tab and coming back loads again, which fails again and offers the retry.
		TabWidget tabs = ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
		tabs.getChildTabViewAt(1).performClick();
		// Leaving the tab and returning loads again, which fails again and brings back the retry.
		tabs.getChildTabViewAt(0).performClick();
		waitFor(() -> main.findViewById(R.id.loading_view_retry_button).getVisibility() == View.VISIBLE);
		// The id is fixed before retry, so this load succeeds and shows the three top items.
		PrefsHelper.getInstance(main).putInt("disSchoolId", 1);
		tap(main, R.id.loading_view_retry_button);
		final ViewPager top = (ViewPager) main.findViewById(R.id.home_top_vp);
		waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() == 3 && loading(main).getVisibility() != View.VISIBLE);
	}

	@Test
	public void calendarListsEntriesAndOpensTheirLinks() throws Exception {
		MainActivity main = home().get();
		tap(main, R.id.home_calender_btn);
		CalendarActivity calendar = next(CalendarActivity.class);
		ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, 0);
		WebviewActivity web = next(WebviewActivity.class);
		assertEquals("英语四六级考试", text(web, R.id.title_bar_title));
		assertEquals(server.base + "page/cal/1/0",
				Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		tap(web, R.id.title_bar_cancel);
		assertTrue(web.isFinishing());
	}

	@Test
	public void switchingSchoolReloadsTheHomeTab() throws Exception {
		ActivityController<MainActivity> controller = home();
		final MainActivity main = controller.get();
		final ImageView logo = (ImageView) main.findViewById(R.id.home_school_logo);
		waitFor(() -> logo.getDrawable().getIntrinsicWidth() == 64);
		// 广州医学院 has no logo: the default one comes back.
		pickSchool(controller, 2);
		assertEquals("广州医学院", text(main, R.id.home_school_text));
		waitFor(() -> loading(main).getVisibility() != View.VISIBLE);
		// Without a server logo, the view falls back to app_launcher_icon.
		assertEquals(R.drawable.app_launcher_icon, Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId());

		// Group 1's first school is 上海海洋学院, whose data has two top items and one function page.
		pickSchool(controller, 1);
		assertEquals("上海海洋学院", text(main, R.id.home_school_text));
		final ViewPager top = (ViewPager) main.findViewById(R.id.home_top_vp);
		waitFor(() -> top.getAdapter().getCount() == 2 && loading(main).getVisibility() != View.VISIBLE);
		assertEquals("寒假从1月18日开始", text(main, R.id.home_calender_msg_cur_week));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.home_func_vp)).getAdapter().getCount());
	}

	/** Picks the first school of a city group in the picker that the school row opens. */
	private static void pickSchool(ActivityController<MainActivity> controller, int group) throws Exception {
		MainActivity main = controller.get();
		tap(main, R.id.home_school_sel_ly);
		// The school row opens the picker for a result, with the entry mode marking it as coming
		// from home.
		Intent request = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SelSchoolActivity.ENTRY_MODE_FORM_HOME, request.getIntExtra(SelSchoolActivity.EXTRA_ENTRY_MODE, -1));
		// The main screen is paused while the picker is in front, as it would be when another
		// activity covers it.
		controller.pause();
		final SelSchoolActivity picker = Robolectric.buildActivity(SelSchoolActivity.class, request).setup().get();
		final ExpandableListView schools = (ExpandableListView) picker.findViewById(R.id.sch_exp_list);
		waitFor(() -> schools.getExpandableListAdapter() != null);
		schools.expandGroup(group);
		tapRow(schools, schools.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)));
		tap(picker, R.id.next_step_btn);
		// Confirming a school finishes the picker.
		assertTrue(picker.isFinishing());
		// Only a canceled result with no data comes back; the asserts after pickSchool still show
		// the new school.
		Shadows.shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
		// Resuming the main screen is what makes its home tab show the newly chosen school.
		controller.resume();
	}
}
