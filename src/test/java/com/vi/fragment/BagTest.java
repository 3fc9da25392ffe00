/*
 * Tests the bag screen's three tabs: the waiting list of saved materials, the downloading tab and
 * the downloaded files. Before each test a fresh user saves m01 to m12 to the bag on the test
 * server. Rows hold three materials each, and the first page shows ten of them, m01 to m10, so
 * paging, selection by index, and deletion are checked against those ten. Actions from the bottom
 * button, such as downloading, sending to QQ, or deleting, are checked both on the screen and in
 * the server's copy of the user's bag.
 */
package com.vi.fragment;

import static com.garvolio.User.runServices;
import static com.garvolio.User.tap;
import static com.garvolio.User.text;
import static com.garvolio.User.toast;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.webkit.MimeTypeMap;

import com.garvolio.R;
import com.garvolio.User;
import com.garvolio.activity.MinebagActivity;
import com.garvolio.common.Session;
import com.garvolio.download.DownloadLauncher;
import com.garvolio.download.DownloadManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utils.PrefsHelper;
import com.vi.node.BagNode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class BagTest {
	private MuaServer server;
	private JSONObject user;

	@Before
	public void fillBag() throws Exception {
		server = User.server();
		server.chunkDelay = 0;
		// The suffix is 100..998, so each test runs as a different user with an empty bag before
		// the loop.
		user = User.loggedIn("13900000" + (100 + (int) (Math.random() * 899)));
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("autoGprs", 2);
		// Adds materials m01 to m12 in order, giving the bag twelve entries.
		for (int i = 1; i <= 12; i++) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("userId", user.getString("id"));
			p.put("materialId", String.format("m%02d", i));
			server.answer("AppAddUserBookbag", p);
		}
	}

	/** The bag screen on its waiting tab, its first page loaded. */
	private MinebagActivity bag() throws Exception {
		// Waits until the waiting tab's title shows 书包(10) before returning, so the first page is
		// loaded.
		final MinebagActivity bag = Robolectric.buildActivity(MinebagActivity.class).setup().get();
		waitFor(() -> "书包(10)".equals(text(bag, R.id.tab_newstitle_textview)));
		return bag;
	}

	private static BagNode node(int index) {
		// Items are indexed in bag order, so index 0 is m01 and index 5 is m06.
		return (BagNode) Session.primaryNode.items.get(index);
	}

	/** Ticks the box of the material at index, in its row of three. */
	private static void tick(MinebagActivity bag, int index) {
		PullToRefreshListView list = (PullToRefreshListView) bag.findViewById(R.id.pull_refresh_list);
		ListView rows = list.getRefreshableView();
		// Index 4 gives list row 1 and box cb_1 below; a fresh view from getView with no recycled
		// view is bound to that row's nodes, so ticking it updates the node.
		View row = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(index / 3, null, rows);
		int[] boxes = { R.id.minebagitem_ly_cb_0, R.id.minebagitem_ly_cb_1, R.id.minebagitem_ly_cb_2 };
		CheckBox cb = (CheckBox) row.findViewById(boxes[index % 3]);
		cb.setChecked(true);
	}

	/** Binds the waiting list's first rows, as scrolling through them does. */
	private static void showRows(MinebagActivity bag, int count) {
		// Binding a row is what ties its boxes to their nodes; select-all later only reaches rows
		// bound this way.
		ListView rows = ((PullToRefreshListView) bag.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		for (int row = 0; row < count; row++) {
			((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getView(row, null, rows);
		}
	}

	private static String title(MinebagActivity bag, int id) {
		return text(bag, id);
	}

	@Test
	public void bagOpensOnItsTabAndCountsFollow() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MinebagActivity.class).putExtra(MinebagActivity.EXTRAS_ENDTY_CURTAB, 2);
		final MinebagActivity onDone = Robolectric.buildActivity(MinebagActivity.class, open).setup().get();
		// Opening with tab extra 2 lands on the downloaded tab.
		assertEquals(2, ((ViewPager) onDone.findViewById(R.id.fragment_viewpager)).getCurrentItem());
		assertEquals("下载中(0)", title(onDone, R.id.tab_newstitle_textview1));
		assertEquals("已下载(0)", title(onDone, R.id.tab_newstitle_textview2));

		final MinebagActivity bag = bag();
		server.chunkDelay = 50;
		com.garvolio.download.DownloadTask task = new com.garvolio.download.DownloadTask();
		task.url = server.base + "material/m03";
		task.fileName = "数学系线性代数笔记.ppt";
		task.fileSize = 34000;
		// Added straight through the launcher, so the downloading count rises to 1 without the
		// user picking anything.
		DownloadLauncher.addTask(bag, task);
		waitFor(() -> "下载中(1)".equals(title(bag, R.id.tab_newstitle_textview1)));
		server.chunkDelay = 0;
		runServices();
		// When the file finishes it moves from downloading to downloaded, so both counts change.
		waitFor(() -> "已下载(1)".equals(title(bag, R.id.tab_newstitle_textview2)) && "下载中(0)".equals(title(bag, R.id.tab_newstitle_textview1)));
	}

	@Test
	public void waitingListPagesAndSelects() throws Exception {
		final MinebagActivity bag = bag();
		final PullToRefreshListView list = (PullToRefreshListView) bag.findViewById(R.id.pull_refresh_list);
		// Ten materials in rows of three need four rows: 3 + 3 + 3 + 1.
		assertEquals(4, User.rows(list));
		// A failed page ends the pull; retry asks again.
		User.network(null);
		User.pull(list);
		waitFor(() -> !list.isRefreshing());
		User.network("wifi");
		tap(bag, R.id.loading_view_retry_button);
		// Retrying loads the second page, adding m11 and m12 to the ten already shown.
		waitFor(() -> Session.primaryNode.items.size() == 12);
		User.pull(list);
		// No third page exists, so another pull shows the nomaintip toast.
		waitFor(() -> bag.getString(R.string.nomaintip).equals(toast()));

		tick(bag, 4);
		// Only the ticked material is marked checked; its neighbour in the same row stays 0.
		assertEquals(1, node(4).checked);
		assertEquals(0, node(3).checked);
		// Select all ticks the cells shown so far: the user scrolls through the rows first.
		showRows(bag, 4);
		((CheckBox) bag.findViewById(R.id.allsel_cb)).setChecked(true);
		for (int i = 0; i < 12; i++) {
			// All twelve are checked because all four rows were bound before select-all.
			assertEquals(1, node(i).checked);
		}
	}

	@Test
	public void downloadSelectedQueuesThemLeavesTheBagAndFetchesTheFiles() throws Exception {
		final MinebagActivity bag = bag();
		// Download mode changes the bottom button's label to indldel.
		tap(bag, R.id.down_cb);
		assertEquals(bag.getString(R.string.indldel), text(bag, R.id.btn));
		tick(bag, 0);
		// Indexes 0 and 2 are m01 and m03, both in the first row.
		tick(bag, 2);
		tap(bag, R.id.btn);
		waitFor(() -> bag.getString(R.string.adddltaskdone).equals(toast()));
		waitFor(() -> !server.bags.get(user.getString("id")).contains("m01") && !server.bags.get(user.getString("id")).contains("m03"));
		// Queueing removes the two from the server's bag: 12 − 2 = 10.
		assertEquals(10, server.bags.get(user.getString("id")).size());
		// Both tasks are pending before runServices, so neither has started yet.
		assertEquals(2, DownloadManager.getInstance().getPendingTasks().size());

		runServices();
		final File dir = new File(DownloadLauncher.getDownloadDir());
		waitFor(() -> DownloadManager.getInstance().getPendingTasks().isEmpty());
		assertArrayEquals(server.materialFile("m01"), Files.readAllBytes(new File(dir, "高等数学(上)期末复习.pdf").toPath()));
		assertArrayEquals(server.materialFile("m03"), Files.readAllBytes(new File(dir, "数学系线性代数笔记.ppt").toPath()));
	}

	@Test
	public void sendToPcHandsThePathsToQq() throws Exception {
		final MinebagActivity bag = bag();
		tap(bag, R.id.sendpc_cb);
		// Index 1 is m02, the material named in the text handed to QQ.
		tick(bag, 1);
		tap(bag, R.id.btn);
		waitFor(() -> Shadows.shadowOf(bag).peekNextStartedActivity() != null);
		Intent handed = Shadows.shadowOf(bag).getNextStartedActivity();
		assertEquals("com.tencent.mobileqq", handed.getPackage());
		assertEquals(bag.getString(R.string.indexcontact), handed.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the sndpctitle line, then the file name and its material URL.
		assertEquals(bag.getString(R.string.sndpctitle) + "\n高等数学(下)习题解答.doc " + server.base + "material/m02",
				handed.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteSelectedLeavesListAndServer() throws Exception {
		final MinebagActivity bag = bag();
		// With nothing ticked the button only shows the nosel toast.
		tap(bag, R.id.btn);
		assertEquals(bag.getString(R.string.nosel), toast());
		showRows(bag, 4);
		// Index 5 is row 1, box cb_2, which is m06.
		tick(bag, 5);
		tap(bag, R.id.btn);
		waitFor(() -> bag.getString(R.string.delswsucc).equals(toast()));
		assertFalse(server.bags.get(user.getString("id")).contains("m06"));
		// Ten loaded minus the deleted one leaves nine.
		assertEquals(9, Session.primaryNode.items.size());
		for (Object item : Session.primaryNode.items) {
			assertFalse("m06".equals(((BagNode) item).materialId));
		}

		// Then all that is left: the rows now hold other files.
		showRows(bag, 3);
		((CheckBox) bag.findViewById(R.id.allsel_cb)).setChecked(true);
		tap(bag, R.id.btn);
		waitFor(() -> Session.primaryNode.items.isEmpty());
		// Select-all reaches only the loaded items, so m11 and m12, never paged in, stay on the
		// server.
		assertEquals(java.util.Arrays.asList("m11", "m12"), server.bags.get(user.getString("id")));
	}

	@Test
	public void downloadedFilesOpenAndDelete() throws Exception {
		File dir = new File(DownloadLauncher.getDownloadDir());
		// Files are written straight into the download directory; the downloaded tab lists what it
		// finds there.
		dir.mkdirs();
		Files.write(new File(dir, "线性代数期中卷.pdf").toPath(), new byte[2048]);
		Files.write(new File(dir, "b.txt").toPath(), new byte[10]);
		// Maps pdf to a MIME type so opening the file yields a typed view intent.
		Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MinebagActivity.class).putExtra(MinebagActivity.EXTRAS_ENDTY_CURTAB, 2);
		final MinebagActivity bag = Robolectric.buildActivity(MinebagActivity.class, open).setup().get();
		final ListView files = (ListView) bag.findViewById(R.id.bag_dlover_list);
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("已下载(2)", title(bag, R.id.tab_newstitle_textview2));
		// The listing order is not relied on, so the pdf's index is found by its title.
		int pdf = ((com.vi.node.TextBundle) files.getAdapter().getItem(0)).title.equals("线性代数期中卷.pdf") ? 0 : 1;
		// 2048 bytes / 1024 = 2.00K, shown in the row's size field.
		assertEquals("2.00K", ((com.vi.node.TextBundle) files.getAdapter().getItem(pdf)).imageUrl);

		User.tapRow(files, pdf);
		Dialog actions = ShadowDialog.getLatestDialog();
		actions.findViewById(R.id.rl_share_allread).performClick();
		Intent viewer = Shadows.shadowOf(bag).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith("/线性代数期中卷.pdf"));

		User.tapRow(files, pdf);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_friends).performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, Shadows.shadowOf(bag).getNextStartedActivity().getAction());

		User.tapRow(files, pdf);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_WeChat).performClick();
		// The rl_share_WeChat entry deletes the file straight away, with no confirm, and the
		// counts drop to 1.
		assertFalse(new File(dir, "线性代数期中卷.pdf").exists());
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("已下载(1)", title(bag, R.id.tab_newstitle_textview2));

		// A caller with fewer actions: each row runs its own.
		final int[] ran = { 0 };
		java.util.ArrayList actions2 = new java.util.ArrayList();
		actions2.add((View.OnClickListener) v -> ran[0] += 1);
		new com.vi.dialog.BagOverPressDialog(bag, actions2).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_allread).performClick();
		actions2.add((View.OnClickListener) v -> ran[0] += 10);
		new com.vi.dialog.BagOverPressDialog(bag, actions2).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_friends).performClick();
		assertEquals(11, ran[0]);

		// Only b.txt is left, so it is at index 0.
		User.tapRow(files, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_down).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		User.waitFor(() -> !new File(dir, "b.txt").exists());
		assertEquals(0, files.getAdapter().getCount());
		assertEquals("已下载(0)", title(bag, R.id.tab_newstitle_textview2));
	}
}
