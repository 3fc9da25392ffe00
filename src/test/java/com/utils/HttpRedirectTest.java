/*
 * Checks that HttpUtil reports a redirect instead of following it: a local server answers every
 * path with a 302 whose Location is base + "moved", and one GET and one POST are sent. Each call's
 * answer arrives as a Message on a main-looper Handler; both must carry what 3 and the target URL
 * as obj.
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garvolio.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpRedirectTest {

	/** A GET or a POST answered with a redirect hands on its target URL. */
	@Test
	public void redirectHandsOnItsTarget() throws Exception {
		// Port 0 lets the system pick a free port, read back on the next line.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", base + "moved");
			// A length of -1 sends the 302 with no body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		http.start();
		// Handler callbacks add to this list while the test thread polls its size; the
		// copy-on-write list tolerates that.
		final List<Message> answers = new CopyOnWriteArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept
				// instead of the original.
				answers.add(Message.obtain(msg));
			}
		};
		try {
			HttpUtil.httpGet(RuntimeEnvironment.getApplication(), base + "old", handler, false, false);
			HttpUtil.httpPost(RuntimeEnvironment.getApplication(), base + "old", handler, false, false, new ArrayList());
			User.waitFor(() -> answers.size() == 2);
		} finally {
			http.stop(0);
		}
		for (Message answer : answers) {
			// Both the GET and the POST answers must carry what 3 and the Location target.
			assertEquals(3, answer.what);
			assertEquals(base + "moved", answer.obj);
		}
	}
}
