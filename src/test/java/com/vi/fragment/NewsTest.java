/*
 * Robolectric tests of the main activity's news tab. Each test opens the tab through newsTab, then
 * uses waitFor with lambdas that re-read the views, because the lists fill in asynchronously. The
 * first test pages the campus list, switches to the college list and back with the cancel buttons,
 * and opens a college item. The second test sets the stored disSchoolId to 99 before the tab loads
 * and waits for the retry button. It then sets the id to 1 and checks that a retry fills the list.
 */
package com.vi.fragment;

import static com.garvolio.User.rows;
import static com.garvolio.User.started;
import static com.garvolio.User.tap;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.garvolio.R;
import com.garvolio.User;
import com.garvolio.activity.MainActivity;
import com.garvolio.activity.ViewNewsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void logIn() throws Exception {
		User.loggedIn("13900000001");
	}


	/**
	 * setup() drives the activity through create, start, resume and visible. Clicking tab index 1
	 * then selects the second tab.
	 */
	private static MainActivity newsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Draining the main looper runs the work posted by the tab click before the caller looks
		// up views.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void newsListsPageAndSwitch() throws Exception {
		final MainActivity main = newsTab();
		final PullToRefreshListView campus = (PullToRefreshListView) main.findViewById(R.id.campus_plv);
		waitFor(() -> rows(campus) == 10);
		assertEquals("校园资讯", text(main, R.id.message_title));
		User.pull(campus);
		// The second page adds 2 rows, giving 12 in total. Waiting for the refresh to end comes
		// before the next pull.
		waitFor(() -> rows(campus) == 12 && !campus.isRefreshing());
		User.pull(campus);
		// A third pull adds nothing: the last_page toast appears and the count stays at 12.
		waitFor(() -> main.getString(R.string.last_page).equals(toast()));
		assertEquals(12, rows(campus));

		tap(main, R.id.college_cancel_btn);
		final PullToRefreshListView college = (PullToRefreshListView) main.findViewById(R.id.college_plv);
		waitFor(() -> rows(college) == 10 && main.findViewById(R.id.college_content).getVisibility() == View.VISIBLE);
		assertEquals("协会资讯", text(main, R.id.message_title));
		// The campus content is expected to be INVISIBLE, not GONE, while the college content
		// shows.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.campus_content).getVisibility());
		tap(main, R.id.campus_cancel_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.campus_content).getVisibility());

		ListView rowsView = college.getRefreshableView();
		rowsView.performItemClick(null, 1, 0);
		Intent open = started(ViewNewsActivity.class);
		assertEquals("摄影协会举办校园风光摄影展", open.getStringExtra(ViewNewsActivity.EXTRA_TITLE));
		assertEquals(2, open.getIntExtra(ViewNewsActivity.EXTRA_NEWTYPE_SUB, 0));
	}

	@Test
	public void failedLoadOffersRetry() throws Exception {
		// This is set before newsTab, so the first load already uses school id 99.
		PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putInt("disSchoolId", 99);
		final MainActivity main = newsTab();
		// The retry button is looked up from the window's root view, not inside the retry group.
		final View retry = main.findViewById(R.id.news_loading_retry_groups).getRootView().findViewById(R.id.loading_view_retry_button);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		// The id changes before the click, so the retried load uses school 1.
		PrefsHelper.getInstance(main).putInt("disSchoolId", 1);
		retry.performClick();
		final PullToRefreshListView campus = (PullToRefreshListView) main.findViewById(R.id.campus_plv);
		waitFor(() -> rows(campus) == 10 && retry.getVisibility() != View.VISIBLE);
	}
}
