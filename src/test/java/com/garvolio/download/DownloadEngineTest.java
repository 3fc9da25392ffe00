/*
 * Drives the download engine end to end under Robolectric against the test material server. Tasks
 * go in through DownloadLauncher, runServices lets the queued service intents run, and waitFor
 * polls until the worker threads reach the wanted state. Each test starts from a freshly logged-in
 * user with the server's chunk delay off; tests that must catch a download midway raise the delay
 * so the file arrives slowly. Results are checked on the task's fields, the engine singleton, the
 * bag screen's rows, and the downloaded bytes compared with the server's own copy of the material.
 */
package com.garvolio.download;

import static com.garvolio.User.runServices;
import static com.garvolio.User.text;
import static com.garvolio.User.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garvolio.R;
import com.garvolio.User;
import com.garvolio.activity.MinebagActivity;
import com.utils.PrefsHelper;
import com.vi.database.DataAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Executors;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.MuaServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
	/**
	 * Shared test server; its chunkDelay sets how slowly each material streams, so tests can pause
	 * or inspect a download before it ends.
	 */
	private MuaServer server;

	@Before
	public void logIn() throws Exception {
		server = User.server();
		// A delay left over from another test would slow every download here, so each test starts
		// at zero and raises it only where needed.
		server.chunkDelay = 0;
		// Math.random() * 899 truncates to 0..898, so the suffix is 100..998 and the number is
		// always 11 digits, e.g. 13900000100 at the low end, giving each test its own user.
		User.loggedIn("13900000" + (100 + (int) (Math.random() * 899)));
		// The mobile-network test sets this to 1 to get the confirm dialog; every other test
		// starts from 2.
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("autoGprs", 2);
	}

	/** Queues the material's file as the search list does. */
	private DownloadTask queue(String id, String name) throws Exception {
		DownloadTask task = new DownloadTask();
		task.url = server.base + "material/" + id;
		task.fileName = name;
		// Ids the server does not know, such as "gone", get a made-up size of 30000 so the task
		// can still be queued.
		task.fileSize = server.material(id) == null ? 30000 : server.material(id).getInt("size");
		DownloadLauncher.addTask(RuntimeEnvironment.getApplication(), task);
		return task;
	}

	private static File file(String name) {
		return new File(DownloadLauncher.getDownloadDir(), name);
	}

	private static DownloadManager engine() {
		return DownloadManager.getInstance();
	}

	/** The downloading tab's row of a task: its views by id. */
	private static View row(MinebagActivity bag, int index) {
		return ((ViewGroup) bag.findViewById(R.id.liner_downloading)).getChildAt(index);
	}

	@Test
	public void downloadingRowPausesResumesAndDeletes() throws Exception {
		// The row's progress moves about once a second.
		server.chunkDelay = 100;
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MinebagActivity.class).putExtra(MinebagActivity.EXTRAS_ENDTY_CURTAB, 1);
		final MinebagActivity bag = Robolectric.buildActivity(MinebagActivity.class, open).setup().get();
		final DownloadTask task = queue("m14", "C语言程序设计 实验指导.doc");
		runServices();
		// Waiting for more than 8192 bytes ensures the row exists and has progress before it is
		// read.
		waitFor(() -> task.endPos > 8192);
		View row = row(bag, 0);
		assertEquals("C语言程序设计 实验指导.doc", ((android.widget.TextView) row.findViewById(R.id.dl_item_name_tv)).getText());
		assertEquals(R.drawable.icon_list_doc, org.robolectric.Shadows.shadowOf(row.findViewById(R.id.file_image).getBackground()).getCreatedFromResId());
		// Nothing covers the type's icon.
		assertNull(((android.widget.ImageView) row.findViewById(R.id.file_image)).getDrawable());
		// The total column shows m14's size formatted in K with two decimals.
		assertEquals("108.40K", ((android.widget.TextView) row.findViewById(R.id.dl_item_total_tv)).getText());
		waitFor(() -> ((ProgressBar) row(bag, 0).findViewById(R.id.dl_item_progress)).getProgress() > 10);

		// The state button pauses a running task; the same button resumes it further on.
		row.findViewById(R.id.dl_item_state_btn).performClick();
		runServices();
		// Pausing ends once the task reaches state 2 and its thread has left the engine, so endPos
		// no longer moves.
		waitFor(() -> task.state == 2 && !engine().isRunning(task.url));
		assertEquals(bag.getString(R.string.ext_speed_paused), ((android.widget.TextView) row(bag, 0).findViewById(R.id.dl_item_speed_tv)).getText());
		assertEquals(bag.getString(R.string.ext_dl_start), ((android.widget.TextView) row(bag, 0).findViewById(R.id.dl_item_state_btn)).getText());
		long stoppedAt = task.endPos;
		assertTrue(stoppedAt < task.fileSize);
		// The partial file on disk holds exactly the bytes counted in endPos, which is what a
		// resume continues from.
		assertEquals(stoppedAt, file(task.fileName).length());

		server.chunkDelay = 0;
		row(bag, 0).findViewById(R.id.dl_item_state_btn).performClick();
		runServices();
		waitFor(() -> engine().getPendingTasks().isEmpty());
		// Resuming appends from the stopped position; the full file must match the server's bytes
		// with no gap or repeat.
		assertArrayEquals(server.materialFile("m14"), Files.readAllBytes(file(task.fileName).toPath()));

		server.chunkDelay = 30;
		final DownloadTask other = queue("m13", "大学英语四级真题.pdf");
		runServices();
		// The second task's row is again at index 0 because the first one has finished and left
		// the downloading list.
		waitFor(() -> other.endPos > 4096 && bag.findViewById(R.id.liner_downloading).getVisibility() == View.VISIBLE);
		row(bag, 0).findViewById(R.id.dl_item_state_btn).performClick();
		runServices();
		waitFor(() -> other.state == 2 && !engine().isRunning(other.url));
		assertEquals("下载中(1)", text(bag, R.id.tab_newstitle_textview1));
		// The stop button asks for confirmation; its negative button is the one that deletes, as
		// the asserts after it show.
		row(bag, 0).findViewById(R.id.dl_item_stop_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		runServices();
		waitFor(() -> engine().getPendingTasks().isEmpty() && !file(other.fileName).exists());
		// Deleting removes the task from the database, the partial file from disk, and the row,
		// leaving the empty view and a count of 0.
		assertNull(DataAccess.getInstance().getDownloadInfoByUrl(other.url));
		assertEquals(View.VISIBLE, bag.findViewById(R.id.txtEmpty).getVisibility());
		assertEquals("下载中(0)", text(bag, R.id.tab_newstitle_textview1));
	}

	@Test
	public void twoRunAtOnceAndTheNextStartsWhenOneEnds() throws Exception {
		// A one-element array lets the anonymous receiver count FILE_CONNECT_FAILED broadcasts.
		final int[] failures = { 0 };
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				failures[0]++;
			}
		}, new IntentFilter(DownloadManager.FILE_CONNECT_FAILED));
		server.chunkDelay = 20;
		DownloadTask a = queue("m01", "a.pdf");
		DownloadTask b = queue("m02", "b.doc");
		DownloadTask c = queue("m03", "c.ppt");
		runServices();
		// Three tasks are queued but only two threads start; c waits in the queue.
		assertEquals(2, engine().runningThreads.size());
		// The assertion runs on every poll, so the limit of two threads is checked all the way
		// until c begins to receive bytes.
		waitFor(() -> { assertTrue(engine().runningThreads.size() <= 2); return c.endPos > 0; });
		waitFor(() -> engine().getPendingTasks().isEmpty());
		assertArrayEquals(server.materialFile("m03"), Files.readAllBytes(file("c.ppt").toPath()));
		// A finished download reports no failure.
		assertEquals(0, failures[0]);
	}

	@Test
	public void resumeFromAServerThatIgnoresRangesStartsTheFileAgain() throws Exception {
		// 40000 random bytes from a fixed seed, served in 4096-byte chunks: 9 full chunks and a
		// last one of 3136.
		final byte[] body = new byte[40000];
		new Random(7).nextBytes(body);
		// Held in an array so the handler, which reads it on each chunk, sees the change to 0
		// before the resume.
		final int[] delay = { 30 };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// Every request gets a 200 with the whole body, whatever Range header it carries, so a
			// resumed download receives the file from the start.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int at = 0; at < body.length; at += 4096) {
					out.write(body, at, Math.min(4096, body.length - at));
					out.flush();
					Thread.sleep(delay[0]);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag that Thread.sleep cleared when the exchange was cut
				// short.
				Thread.currentThread().interrupt();
			}
		});
		// With the default executor handlers run on the server's dispatcher thread, so the resumed
		// request could wait behind the paused one still sleeping; a cached pool gives each
		// exchange its own thread.
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		try {
			final DownloadTask task = new DownloadTask();
			task.url = "http://127.0.0.1:" + http.getAddress().getPort() + "/f.pdf";
			task.fileName = "f.pdf";
			task.fileSize = body.length;
			DownloadLauncher.addTask(RuntimeEnvironment.getApplication(), task);
			runServices();
			waitFor(() -> task.endPos > 8192);
			DownloadLauncher.pauseTask(RuntimeEnvironment.getApplication(), task.url);
			runServices();
			waitFor(() -> task.state == 2 && !engine().isRunning(task.url));
			delay[0] = 0;
			DownloadLauncher.startTask(RuntimeEnvironment.getApplication(), task.url);
			runServices();
			waitFor(() -> engine().getPendingTasks().isEmpty());
			// If the engine appended the full body to the partial file, it would be longer than
			// 40000 bytes and this comparison would fail.
			assertArrayEquals(body, Files.readAllBytes(file("f.pdf").toPath()));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			http.stop(0);
		}
	}

	@Test
	public void unservableFileIsRetriedThenPaused() throws Exception {
		// A bag screen is created so the toast raised when the task gives up has an activity to
		// show on.
		Robolectric.buildActivity(MinebagActivity.class).setup();
		final DownloadTask missing = queue("gone", "gone.pdf");
		runServices();
		waitFor(() -> missing.state == 2);
		// After giving up, the task's retry count reads 0 and a toast names the file followed by
		// the download_retry_over text.
		assertEquals(0, missing.retryCount);
		assertEquals("gone.pdf" + RuntimeEnvironment.getApplication().getString(R.string.download_retry_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unfinishedDownloadIsRestoredAfterRestartAndFinishes() throws Exception {
		server.chunkDelay = 30;
		final DownloadTask task = queue("m12", "经济数学基础.pdf");
		runServices();
		waitFor(() -> task.endPos > 8192);
		DownloadLauncher.pauseTask(RuntimeEnvironment.getApplication(), task.url);
		runServices();
		waitFor(() -> task.state == 2 && !engine().isRunning(task.url));

		// A new process: the engine comes back from the database.
		for (String name : new String[] { "instance" }) {
			Field field = DownloadManager.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		DownloadTask restored = engine().findPausedTask(task.url);
		// The restored task keeps the paused byte position, so the start below resumes instead of
		// starting over.
		assertEquals(task.endPos, restored.endPos);
		assertEquals("经济数学基础.pdf", restored.fileName);
		server.chunkDelay = 0;
		DownloadLauncher.startTask(RuntimeEnvironment.getApplication(), task.url);
		runServices();
		waitFor(() -> engine().getPendingTasks().isEmpty());
		assertArrayEquals(server.materialFile("m12"), Files.readAllBytes(file("经济数学基础.pdf").toPath()));
	}

	@Test
	public void mobileNetworkWithTheSettingOffAsksFirst() throws Exception {
		// With this setting at 1 the engine asks before downloading over mobile data.
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("autoGprs", 1);
		MinebagActivity bag = Robolectric.buildActivity(MinebagActivity.class).setup().get();
		final DownloadTask task = queue("m04", "d.txt");
		runServices();
		// The task is held while the question is open.
		assertFalse(engine().isRunning(task.url));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog title names the file being asked about.
		assertTrue(org.robolectric.Shadows.shadowOf(ask).getTitle().toString().contains("d.txt"));
		// The negative button lets the download go ahead, as the file exists afterwards.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> engine().getPendingTasks().isEmpty());
		assertTrue(file("d.txt").exists());
	}

	@Test
	public void networkLossStopsDownloadsAndAChangeToMobileRestartsThem() throws Exception {
		PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("autoWifi", 2);
		// Wifi is set first so autoWifi applies and the download starts without a question.
		User.network("wifi");
		server.chunkDelay = 30;
		final DownloadTask task = queue("m11", "e.zip");
		runServices();
		waitFor(() -> task.endPos > 4096);
		// With no network the running download is stopped.
		User.network(null);
		runServices();
		waitFor(() -> !engine().isRunning(task.url));
		long stoppedAt = task.endPos;
		// Waits 200 ms and checks endPos is unchanged, proving the thread really stopped writing.
		Thread.sleep(200);
		assertEquals(stoppedAt, task.endPos);
		// A network stop leaves the task in state 1, not the paused state 2 a user pause gives.
		assertEquals(1, task.state);

		User.network("wifi");
		runServices();
		// Back on wifi the same task continues; waiting for 4096 more bytes shows it is running
		// before the switch.
		waitFor(() -> task.endPos > stoppedAt + 4096);
		// From wifi to mobile while it runs: the download is stopped and started again.
		User.network("mobile");
		// Switching to mobile queues a start of the download service with action extra 9 before
		// any service has run.
		assertEquals(9, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getIntExtra("action", 0));
		runServices();
		server.chunkDelay = 0;
		waitFor(() -> engine().getPendingTasks().isEmpty());
		assertArrayEquals(server.materialFile("m11"), Files.readAllBytes(file("e.zip").toPath()));
	}
}
