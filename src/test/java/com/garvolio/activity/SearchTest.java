/*
 * Drives the search screen, its saved history, its result rows, the details screen and the
 * material report form through Robolectric, against the in-process server from User.server(), with
 * a user logged in before each test. The helpers search, results and row read the result list as
 * the screen shows it. search blocks until the activity's mSearchRuing flag drops, so every
 * assertion after it sees a finished request. Details and write-comment screens are built from the
 * intents their parent started, and their results are passed back with receiveResult. Checks go
 * straight to the server's bags, collections and feedback, and to the DataAccess singleton's
 * database.
 */
package com.garvolio.activity;

import static com.garvolio.User.started;
import static com.garvolio.User.tap;
import static com.garvolio.User.tapRow;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.type;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garvolio.R;
import com.garvolio.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vi.database.DataAccess;
import com.vi.node.SearchItemNode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * In-process server shared with the app; tests read its bags, collections and feedback
	 * directly and post comments through answer.
	 */
	private MuaServer server;
	/**
	 * Logged-in user's JSON; its "id" keys the server's per-user bag and collection lookups.
	 */
	private JSONObject user;

	/**
	 * Runs before each test, so every test starts with a server and a logged-in account.
	 */
	@Before
	public void logIn() throws Exception {
		server = User.server();
		user = User.loggedIn("13900000003");
	}

	static ListAdapter results(SearchActivity search) {
		PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.result_listview);
		// The pull-to-refresh list wraps its inner ListView's adapter in a HeaderViewListAdapter.
		// Unwrapping it gives the screen's own adapter, so getCount counts results only, not the
		// header or footer rows.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Searches for the keyword and waits for the answer. */
	static void search(final SearchActivity search, String keyword) throws Exception {
		type(search, R.id.search_content, keyword);
		tap(search, R.id.search_btn);
		// Without this wait, list assertions would race the search request.
		waitFor(() -> !search.mSearchRuing);
	}

	/** Row pos of the results, as the list shows it. */
	static View row(SearchActivity search, int pos) {
		// Passing no convertView builds a fresh row from the adapter's current item, so button
		// states match that item; clicks on its buttons act as they would on screen.
		return results(search).getView(pos, null, (ListView) ((PullToRefreshListView) search.findViewById(R.id.result_listview)).getRefreshableView());
	}

	@Test
	public void searchPagesAndShowsNoResult() throws Exception {
		final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		// With an empty box the tap only toasts; no search runs.
		tap(search, R.id.search_btn);
		assertEquals(search.getString(R.string.str_search_keyword_miss), toast());

		search(search, "数学");
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_ly).getVisibility());
		// The first page holds 10 rows; the later pull brings the total to 12.
		assertEquals(10, results(search).getCount());
		assertEquals("高等数学(上)期末复习.pdf", shown(row(search, 0).findViewById(R.id.titleView)));
		// A pull that fails ends, so the next pull asks again.
		final PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.result_listview);
		// A null network makes the pull fail; "wifi" below restores it.
		User.network(null);
		User.pull(list);
		waitFor(() -> !list.isRefreshing());
		User.network("wifi");
		User.pull(list);
		// 10 + 2 = 12, so the second pull appended the remaining matches instead of reloading the
		// first page.
		waitFor(() -> results(search).getCount() == 12);

		search(search, "C语言程序设计 实验指导");
		// A new search replaces the list: the count drops from 12 to 1.
		assertEquals(1, results(search).getCount());
		search(search, "量子力学");
		// With no matches the empty layout shows, and its text names the keyword that was
		// searched.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty_ly).getVisibility());
		assertTrue(text(search, R.id.text_search_result_nodata).contains("量子力学"));
	}

	/**
	 * Reads a TextView's text; any other view type fails the cast.
	 */
	static String shown(View view) {
		return ((android.widget.TextView) view).getText().toString();
	}

	/**
	 * A search stores its keyword, and a new screen lists it with the clear button shown. Tapping
	 * a history row searches that keyword rather than the box text. Clearing empties both the list
	 * and the database.
	 */
	@Test
	public void historyIsSavedSearchedAndCleared() throws Exception {
		final SearchActivity first = Robolectric.setupActivity(SearchActivity.class);
		search(first, "英语");
		// The test polls because the keyword may be stored after the search returns.
		waitFor(() -> DataAccess.getInstance().loadSearchHistory(first, new java.util.ArrayList()) != null
				&& historyCount(first) == 1);

		// A fresh activity loads the stored history on its own, apart from the first screen.
		final SearchActivity again = Robolectric.setupActivity(SearchActivity.class);
		final ListView history = (ListView) again.findViewById(R.id.history_listview);
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("英语", history.getAdapter().getItem(0));
		assertEquals(View.VISIBLE, again.findViewById(R.id.clear_history_btn).getVisibility());
		// The tapped keyword is searched and kept, not what the box holds.
		type(again, R.id.search_content, "物理");
		tapRow(history, 0);
		waitFor(() -> again.findViewById(R.id.search_result_ly).getVisibility() == View.VISIBLE);
		// The history keyword gives one result.
		assertEquals(1, results(again).getCount());
		search(again, "数学");
		waitFor(() -> DataAccess.getInstance().loadSearchHistory(again, new java.util.ArrayList()).contains("数学"));
		// The box text was never searched, so it must not be in history.
		assertFalse(DataAccess.getInstance().loadSearchHistory(again, new java.util.ArrayList()).contains("物理"));

		tap(again, R.id.clear_history_btn);
		// Clearing hides the button and leaves no stored keyword.
		waitFor(() -> again.findViewById(R.id.clear_history_btn).getVisibility() != View.VISIBLE);
		assertEquals(0, historyCount(again));
	}

	/**
	 * Creates the database file by hand, with tables from the contracts, one history row and a
	 * stored version of 99. It then checks that DataAccess still returns that row.
	 */
	@Test
	public void historyFromAnOlderDatabaseIsKept() throws Exception {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.database.sqlite.SQLiteDatabase older = app.openOrCreateDatabase("swrwifi.db", 0, null);
		older.execSQL(com.vi.database.contract.SearchHistoryContract.CREATE_TABLE_SQL);
		older.execSQL(com.vi.database.contract.DownloadContract.CREATE_TABLE_SQL);
		older.execSQL("INSERT INTO searchHistory_list (keyWord) VALUES (?)", new Object[] { "线性代数" });
		older.setVersion(99);
		older.close();
		// Comparing toString requires the list to hold exactly that one keyword.
		assertEquals("[线性代数]", DataAccess.getInstance().loadSearchHistory(app, new java.util.ArrayList()).toString());
	}

	/**
	 * Counts stored keywords by filling a fresh list through loadSearchHistory.
	 */
	private static int historyCount(Activity screen) {
		java.util.ArrayList keywords = new java.util.ArrayList();
		DataAccess.getInstance().loadSearchHistory(screen, keywords);
		return keywords.size();
	}

	/**
	 * Row 1 of the first search is added to the bag: its add button disables and the server's bag
	 * gains m02. Its download button queues a task once, and a second tap only toasts that the
	 * resource exists. A new search then puts a different item in row 1, and that row's add button
	 * works again.
	 */
	@Test
	public void resultRowAddsToBagAndQueuesDownloadOnce() throws Exception {
		final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		search(search, "数学");
		View row = row(search, 1);
		row.findViewById(R.id.btnAdd).performClick();
		waitFor(() -> search.getString(R.string.added_resource).equals(toast()));
		assertFalse(row.findViewById(R.id.btnAdd).isEnabled());
		// The server keeps bags per user id, so the id from logIn finds this user's bag.
		assertTrue(server.bags.get(user.getString("id")).contains("m02"));

		row.findViewById(R.id.btnDl).performClick();
		waitFor(() -> search.getString(R.string.resource_added_queue).equals(toast()));
		// The download record is found by the material's server URL.
		assertNotNull(DataAccess.getInstance().getDownloadInfoByUrl(server.base + "material/m02"));
		// A second tap finds the existing record and only toasts.
		row.findViewById(R.id.btnDl).performClick();
		waitFor(() -> search.getString(R.string.resource_exist).equals(toast()));

		// A second search on the same screen: the row shows its new material's bag state.
		search(search, "笔记");
		final View add = row(search, 1).findViewById(R.id.btnAdd);
		// Row 1 now holds m04, and its enabled add button shows the state comes from the new item,
		// not from m02.
		assertEquals("m04", ((SearchItemNode) results(search).getItem(1)).id);
		assertTrue(add.isEnabled());
		add.performClick();
		waitFor(() -> search.getString(R.string.added_resource).equals(toast()));
		assertTrue(server.bags.get(user.getString("id")).contains("m04"));
		assertFalse(add.isEnabled());
	}

	/**
	 * Posts 12 comments on m05 through the server before the screen starts. The comment list can
	 * then show a first page of 10 and, after a pull, all 12.
	 */
	@Test
	public void detailsShowMaterialCommentsAndActions() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", user.getString("id"));
		p.put("informationId", "m05");
		p.put("informationType", "studyMaterial");
		for (int i = 1; i <= 12; i++) {
			p.put("comment", "好资料" + i);
			server.answer("AppAddInformationComment", p);
		}
		final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		search(search, "数学分析");
		// Tapping the row's content starts details for a result; the test takes that intent and
		// builds the details activity itself.
		row(search, 0).findViewById(R.id.contentLy).performClick();
		Intent request = Shadows.shadowOf(search).getNextStartedActivityForResult().intent;
		// The details screen gets its own copy of the intent, as on the phone.
		Parcel parcel = Parcel.obtain();
		// Writing and reading the intent through a Parcel puts every extra through its serialized
		// form, as a real launch would.
		request.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, copy).setup().get();
		assertEquals("数学分析讲义第一章.pdf", text(details, R.id.detail_item_title));
		assertEquals("2026-10-05 10:00:00", text(details, R.id.detail_item_time));
		assertEquals("40次下载", text(details, R.id.detail_item_download_cntt));
		assertEquals("4.6分", text(details, R.id.detail_item_scoret));
		assertEquals("数学分析讲义第一章，适合期末复习使用。", text(details, R.id.detail_item_des));
		// The book icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.pdf_icon, Shadows.shadowOf(details.findViewById(R.id.detail_item_book).getBackground()).getCreatedFromResId());

		final PullToRefreshListView comments = (PullToRefreshListView) details.findViewById(R.id.comment_index_list);
		// Minus 2 drops the list's header and footer rows, leaving comment rows: 10 at first, then
		// 12 after a pull.
		waitFor(() -> ((HeaderViewListAdapter) comments.getRefreshableView().getAdapter()).getCount() - 2 == 10);
		User.pull(comments);
		waitFor(() -> ((HeaderViewListAdapter) comments.getRefreshableView().getAdapter()).getCount() - 2 == 12);

		// The bag tap is checked on the server first, then through the disabled button and its
		// added drawable.
		tap(details, R.id.detail_item_musebag_button_layout);
		waitFor(() -> server.bags.get(user.getString("id")) != null && server.bags.get(user.getString("id")).contains("m05"));
		waitFor(() -> !details.findViewById(R.id.detail_item_musebag_button).isEnabled());
		assertEquals(R.drawable.ic_added_to_bookbag, Shadows.shadowOf(details.findViewById(R.id.detail_item_musebag_button).getBackground()).getCreatedFromResId());
		tap(details, R.id.detail_item_collect_button_layout);
		// Collections are looked up by type and id, as "studyMaterial/m05".
		waitFor(() -> server.collection(user.getString("id"), "studyMaterial/m05") != null);
		waitFor(() -> R.drawable.ic_solid_collect == Shadows.shadowOf(details.findViewById(R.id.detail_item_collect_button).getBackground()).getCreatedFromResId());
		// The download button shows download_icon before the tap and pulldown_icon once the task
		// is queued.
		assertEquals(R.drawable.download_icon, Shadows.shadowOf(details.findViewById(R.id.detail_item_download_button).getBackground()).getCreatedFromResId());
		tap(details, R.id.detail_item_download_button_layout);
		waitFor(() -> details.getString(R.string.adddltask_success).equals(toast()));
		assertEquals(R.drawable.pulldown_icon, Shadows.shadowOf(details.findViewById(R.id.detail_item_download_button).getBackground()).getCreatedFromResId());
		assertNotNull(DataAccess.getInstance().getDownloadInfoByUrl(server.base + "material/m05"));

		// Back finishes details with a result. Feeding that result to the search screen updates
		// the row's node: userBaged and downloaded become 1, and the add button disables.
		details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(search).receiveResult(request, Shadows.shadowOf(details).getResultCode(), Shadows.shadowOf(details).getResultIntent());
		SearchItemNode node = (SearchItemNode) results(search).getItem(0);
		assertEquals(1, node.userBaged);
		assertEquals(1, node.downloaded);
		assertFalse(row(search, 0).findViewById(R.id.btnAdd).isEnabled());
	}

	/**
	 * Opens details from a hand-built node and writes a comment through the write screen, then
	 * checks the returned result makes the new comment appear. It also checks that the share sheet
	 * gets the node's name, description and share URL.
	 */
	@Test
	public void commentOnMaterialIsStoredAndShown() throws Exception {
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DetailsActivity.class);
		SearchItemNode node = new SearchItemNode();
		node.id = "m06";
		node.bookName = "离散数学课后答案.doc";
		node.bookDesc = "离散数学";
		node.bookSize = "55000";
		node.fileType = "doc";
		node.shareUrl = server.base + "page/material/m06";
		open.putExtra("extrasNode", node);
		ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class, open).setup();
		DetailsActivity details = controller.get();
		tap(details, R.id.details_releatlayout_write_comment);
		Intent request = Shadows.shadowOf(details).getNextStartedActivityForResult().intent;
		// Details is paused while the write screen is in front and resumed after its result, in
		// the same order as on a device.
		controller.pause();
		final WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, request).setup().get();
		type(write, R.id.writecomment_comment, "答案很全");
		tap(write, R.id.writecomment_submit);
		// Submitting asks for confirmation; User.confirm accepts it, and the screen then finishes.
		User.confirm();
		waitFor(() -> write.isFinishing());
		Shadows.shadowOf(details).receiveResult(request, Shadows.shadowOf(write).getResultCode(), null);
		controller.resume();
		final PullToRefreshListView comments = (PullToRefreshListView) details.findViewById(R.id.comment_index_list);
		// One comment row once header and footer are left out; item 1 is that comment because item
		// 0 is the header.
		waitFor(() -> ((HeaderViewListAdapter) comments.getRefreshableView().getAdapter()).getCount() - 2 == 1);
		assertEquals("答案很全", ((com.vi.node.CommentItem) comments.getRefreshableView().getAdapter().getItem(1)).content);

		tap(details, R.id.detail_item_share_button);
		Intent share = started(ShareActivity.class);
		assertEquals("离散数学课后答案.doc", share.getStringExtra(ShareActivity.EXTRAS_TITLE));
		assertEquals("离散数学", share.getStringExtra(ShareActivity.EXTRAS_SUMMARY));
		assertEquals(server.base + "page/material/m06", share.getStringExtra(ShareActivity.EXTRAS_SHAREURL));
	}

	/**
	 * Submit is refused with a toast, first while the message is empty and then while the email is
	 * empty. With both filled and the dialog confirmed, the server records a feedback entry. Its
	 * content joins message and email with a newline, and its type is materialFeed.
	 */
	@Test
	public void reportNeedsMessageAndEmail() throws Exception {
		final FbDeletionDatumActivity report = Robolectric.setupActivity(FbDeletionDatumActivity.class);
		tap(report, R.id.fb_datum_submit_btn);
		assertEquals(report.getString(R.string.fb_delation_problem_null_hint), toast());
		type(report, R.id.fb_datum_msg, "资料缺页");
		tap(report, R.id.fb_datum_submit_btn);
		assertEquals(report.getString(R.string.email_null_hint), toast());
		type(report, R.id.fb_datum_email, "me@example.com");
		// The count before submitting is the index of the new entry, whatever earlier tests added.
		int before = server.feedback.size();
		tap(report, R.id.fb_datum_submit_btn);
		User.confirm();
		Map<String, String> sent = server.feedback.get(before);
		assertEquals("资料缺页\nme@example.com", sent.get("content"));
		assertEquals("materialFeed", sent.get("feedbackType"));
		waitFor(() -> report.isFinishing());
	}
}
