/*
 * Drives the news page, its comment panel, its collect and vote buttons, the write-comment screen
 * and the share sheet through Robolectric against the in-process server, with a user logged in
 * before each test. open builds the page from the same extras the news list passes, pointing both
 * link and share URL at the server's page for that id. comments posts comments from a second
 * account through the server's own handler, so the counts and lists come from the server, not from
 * the page. Each test uses its own news id, which keeps the server's per-item readings, votes,
 * comments and collections apart.
 */
package com.garvolio.activity;

import static com.garvolio.User.rows;
import static com.garvolio.User.started;
import static com.garvolio.User.tap;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.type;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garvolio.R;
import com.garvolio.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
public class ViewNewsTest {
	private MuaServer server;
	private JSONObject user;

	@Before
	public void logIn() throws Exception {
		server = User.server();
		user = User.loggedIn("13900000002");
	}

	/** Comments on a news item by another user, through the server's own call. */
	private void comments(String newsId, int count) throws Exception {
		// A second account posts the comments; its id goes into each request.
		JSONObject other = User.registered("13900000009", "secret1");
		for (int i = 1; i <= count; i++) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("userId", other.getString("id"));
			p.put("informationId", newsId);
			p.put("informationType", "campusNews");
			p.put("comment", "评论" + i);
			// Calls the server's handler for the comment request directly, with no screen
			// involved.
			server.answer("AppAddInformationComment", p);
		}
	}

	/** The news page of an item, opened as the news list opens it. */
	private ActivityController<ViewNewsActivity> open(String newsId) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewNewsActivity.class);
		intent.putExtra(ViewNewsActivity.EXTRA_TITLE, "标题" + newsId);
		intent.putExtra(ViewNewsActivity.EXTRA_LINKURL, server.base + "page/news/" + newsId);
		intent.putExtra(ViewNewsActivity.EXTRA_SHAREURL, server.base + "page/news/" + newsId);
		intent.putExtra(ViewNewsActivity.EXTRA_NEWID, newsId);
		intent.putExtra(ViewNewsActivity.EXTRA_NEWTYPE, "campusNews");
		intent.putExtra(ViewNewsActivity.EXTRA_NEWTYPE_SUB, 1);
		return Robolectric.buildActivity(ViewNewsActivity.class, intent).setup();
	}


	/**
	 * The web view loads the link extra. Three comments show as "3", eleven as "10+", and with
	 * none the count stays hidden. Each opening adds one reading on the server under type/id.
	 */
	@Test
	public void pageShowsLinkCountsAndIsCounted() throws Exception {
		comments("n102", 3);
		comments("n103", 11);
		final ViewNewsActivity page = open("n102").get();
		assertEquals(server.base + "page/news/n102",
				Shadows.shadowOf((WebView) page.findViewById(R.id.mua_webview)).getLastLoadedUrl());
		waitFor(() -> page.findViewById(R.id.view_comment_cnt_ly).getVisibility() == View.VISIBLE);
		assertEquals("3", text(page, R.id.view_comment_cnt));
		// Readings are keyed "campusNews/<id>", and one opening counts once.
		waitFor(() -> Integer.valueOf(1).equals(server.readings.get("campusNews/n102")));

		final ViewNewsActivity many = open("n103").get();
		waitFor(() -> "10+".equals(text(many, R.id.view_comment_cnt)));
		final ViewNewsActivity none = open("n104").get();
		waitFor(() -> Integer.valueOf(1).equals(server.readings.get("campusNews/n104")));
		assertEquals(View.INVISIBLE, none.findViewById(R.id.view_comment_cnt_ly).getVisibility());
	}

	/**
	 * A first tap collects the item, setting the selected drawable and creating a server record; a
	 * second tap removes both.
	 */
	@Test
	public void collectAndUncollect() throws Exception {
		final ViewNewsActivity page = open("n105").get();
		final View icon = page.findViewById(R.id.collect_btn);
		tap(page, R.id.collect_btn);
		waitFor(() -> page.getString(R.string.msg_has_collect).equals(toast()));
		assertEquals(R.drawable.show_collect_selected, Shadows.shadowOf(icon.getBackground()).getCreatedFromResId());
		assertNotNull(server.collection(user.getString("id"), "campusNews/n105"));
		// The record's title comes from the server's news data, not from the intent's title extra.
		assertEquals("冬季征兵宣传活动开展", server.collection(user.getString("id"), "campusNews/n105").getString("collectionTitle"));

		tap(page, R.id.collect_btn);
		waitFor(() -> page.getString(R.string.msg_del_collect).equals(toast()));
		assertEquals(R.drawable.show_collect_unselect, Shadows.shadowOf(icon.getBackground()).getCreatedFromResId());
		assertNull(server.collection(user.getString("id"), "campusNews/n105"));
	}

	/**
	 * A praise counts 1 and records vote 1 for this user. A stamp after it is refused with a toast
	 * and adds no second vote.
	 */
	@Test
	public void praiseThenStampIsRefused() throws Exception {
		final ViewNewsActivity page = open("n106").get();
		tap(page, R.id.good_good_ly);
		waitFor(() -> page.getString(R.string.msg_support_good).equals(toast()));
		assertEquals("1", text(page, R.id.good_good_cnt));
		assertEquals("0", text(page, R.id.good_stamp_cnt));
		assertEquals(Integer.valueOf(1), server.votes.get("campusNews/n106").get(user.getString("id")));
		tap(page, R.id.good_stamp_ly);
		waitFor(() -> page.getString(R.string.msg_had_good_tip).equals(toast()));
		assertEquals(1, server.votes.get("campusNews/n106").size());
	}

	/**
	 * Seven comments page as 5, then 7, and a third pull toasts that there are no more. Back with
	 * the panel open hides the panel and does not finish the page.
	 */
	@Test
	public void commentsPanelPagesAndBackClosesItFirst() throws Exception {
		comments("n107", 7);
		final ViewNewsActivity page = open("n107").get();
		final View panel = page.findViewById(R.id.content_ly);
		final PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.comment_list);
		tap(page, R.id.view_comment_ly);
		assertEquals(View.VISIBLE, panel.getVisibility());
		waitFor(() -> rows(list) == 5);
		// Item 1, just after the header, is the last comment posted, so the newest comment is
		// listed first.
		assertEquals("评论7", ((com.vi.node.CommentItem) list.getRefreshableView().getAdapter().getItem(1)).content);
		User.pull(list);
		waitFor(() -> rows(list) == 7);
		User.pull(list);
		waitFor(() -> page.getString(R.string.msg_no_more).equals(toast()));

		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertTrue(!page.isFinishing());
	}

	/**
	 * An empty submit is refused. A filled one, once confirmed, is stored on the server and
	 * finishes the write screen with RESULT_CODE_OK. Returning that result shows the panel open
	 * with the new comment.
	 */
	@Test
	public void writtenCommentIsStoredAndShown() throws Exception {
		ActivityController<ViewNewsActivity> controller = open("n108");
		ViewNewsActivity page = controller.get();
		tap(page, R.id.share_down_btn);
		// This button starts the write-comment screen for a result.
		Intent request = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		controller.pause();
		final WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, request).setup().get();
		tap(write, R.id.writecomment_submit);
		assertEquals(write.getString(R.string.writecomment_can_not_be_blank), toast());
		type(write, R.id.writecomment_comment, "写得很好");
		tap(write, R.id.writecomment_submit);
		User.confirm();
		waitFor(() -> write.isFinishing());
		assertEquals(WriteCommentActivity.RESULT_CODE_OK, Shadows.shadowOf(write).getResultCode());
		assertEquals("写得很好", server.comments.get("campusNews/n108").get(0).getString("comment"));

		// Passing the result back and resuming leaves the panel visible with one comment row.
		Shadows.shadowOf(page).receiveResult(request, Shadows.shadowOf(write).getResultCode(), null);
		controller.resume();
		final PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.comment_list);
		assertEquals(View.VISIBLE, page.findViewById(R.id.content_ly).getVisibility());
		waitFor(() -> rows(list) == 1);
		assertEquals("写得很好", ((com.vi.node.CommentItem) list.getRefreshableView().getAdapter().getItem(1)).content);
	}

	/**
	 * Each share button is tapped on a fresh sheet built from the same intent, because every tap
	 * finishes the sheet. The intent handed on must name the expected target and carry the page
	 * title and link.
	 */
	@Test
	public void shareHandsTitleAndLinkToWeChatAndQq() throws Exception {
		ViewNewsActivity page = open("n109").get();
		tap(page, R.id.share_up_btn);
		Intent share = started(ShareActivity.class);
		int[] buttons = { R.id.pyq_share_btn, R.id.wx_share_btn, R.id.qq_share_btn, R.id.qzone_share_btn };
		String[] targets = { "com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
				"com.tencent.mobileqq", "com.qzone" };
		for (int i = 0; i < buttons.length; i++) {
			ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
			tap(sheet, buttons[i]);
			assertTrue(sheet.isFinishing());
			Intent handed = Shadows.shadowOf(sheet).getNextStartedActivity();
			// Some targets are named by full component and others only by package; when a
			// component is set, its package and class are joined with "/".
			String target = handed.getComponent() != null ? handed.getComponent().getPackageName() + "/" + handed.getComponent().getClassName() : handed.getPackage();
			assertEquals(targets[i], target);
			assertEquals("标题n109", handed.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(handed.getStringExtra(Intent.EXTRA_TEXT).contains(server.base + "page/news/n109"));
		}
		ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		// The close button also finishes the sheet.
		tap(sheet, R.id.close_share_btn);
		assertTrue(sheet.isFinishing());
	}
}
