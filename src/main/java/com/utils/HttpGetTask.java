/*
 * Runnable that performs a GET with up to three attempts and reports to the Handler. It sends
 * HTTP_SEC with the body on 200, HTTP_RED with the Location value on any 3xx, and HTTP_ERR
 * otherwise. Redirect following is switched off on the client so 3xx responses reach this code. A
 * bad status or an exception is retried after two seconds only when retryOnError is set and
 * attempts remain. A missing network ends the loop at once. Each attempt builds its own client and
 * shuts down its connection manager.
 */
package com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vi.event.EventType;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class HttpGetTask implements Runnable {

	private final Context context;
	private final Handler handler;
	private final String url;
	private final boolean retryOnError;

	HttpGetTask(String url, Context context, Handler handler, boolean retryOnError) {
		this.url = url;
		this.context = context;
		this.handler = handler;
		this.retryOnError = retryOnError;
	}

	@Override
	public void run() {
		
		final String TAG = "http";
		final long RETRY_TIME_LONG = 1000 * 2;
		final int RETRY_CNT = 3;

		// The counter is decremented before each attempt, so attempts see retryCnt 2, 1 and 0. A
		// failure on the last one finds 0 and reports the error.
		int retryCnt = RETRY_CNT;
		boolean isRetry = true;

		while (isRetry && retryCnt > 0) {
			retryCnt--;
			Logger.log(TAG, "doGet" + " : retryCnt=" + retryCnt + " url=" + url);

			// Each attempt gets a new Message, and only a reporting branch sends it.
			Message msg = Message.obtain();

			if (HttpUtil.isNetworkAvailable(context)) {
				HttpGet get = new HttpGet(url);
				get.addHeader("Client", "android");
				get.addHeader("Version", "HTTP/1.1");
				get.addHeader("Connection", "close");

				int rspCode = -1;
				DefaultHttpClient httpClient = null;
				try {
					httpClient = HttpUtil.createHttpClient();
					httpClient.getParams().setParameter("http.protocol.handle-redirects", false);
					HttpResponse rsp = httpClient.execute(get);

					rspCode = rsp.getStatusLine().getStatusCode();

					if (HttpStatus.SC_OK == rspCode) {
						String result = EntityUtils.toString(rsp.getEntity(), "UTF-8");
						// Setting the counter to zero ends the loop after this pass, even though
						// isRetry is still true.
						retryCnt = 0;

						msg.what = EventType.HTTP_SEC;
						msg.obj = result;
						if(handler != null) {
							handler.sendMessage(msg);
						}
						
						if (get != null) {
							get.abort();
						}
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
						Logger.log(TAG, "doGet" + " : rspCode="
								+ HttpStatus.SC_OK + " result=" + result);
					} else if (rspCode >= 300 && rspCode<400 ) {
						// With no Location header, the HTTP_RED message carries null.
						Header[] headers = rsp.getHeaders("location");
						String rediUrl = null;
						for (Header h : headers) {
							// Keeps only the last Location header's value, the target URL.
							rediUrl = h.getValue();
						}
						retryCnt = 0;

						msg.what = EventType.HTTP_RED;
						msg.obj = rediUrl;
						if(handler != null) {
							handler.sendMessage(msg);
						}
						
						if (get != null) {
							get.abort();
						}
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
						Logger.log(TAG, "doGet" + " : rspCode=" + rspCode
								+ " rediUrl=" + rediUrl);
					} else {
						if (get != null) {
							get.abort();
						}
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
						}
						Logger.log(TAG, "doGet" + " : rspCode=" + rspCode
								+ " error!!");

						// On the first failure retryCnt is 2, so the task sleeps and loops again.
						// On the third it is 0, so HTTP_ERR is sent with the status code.
						if (retryOnError && retryCnt > 0) {
							isRetry = true;
							try {
								// An interrupt only cuts the wait short; the loop still retries.
								Thread.sleep(RETRY_TIME_LONG);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							isRetry = false;
							
							msg.what = EventType.HTTP_ERR;
							msg.obj = "error! rspCode=" + rspCode;
							if(handler != null) {
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					if (get != null) {
						get.abort();
					}
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
					Logger.log(TAG, "doGet"
							+ " : Exception!! msg=" + e.toString());

					// The same retry rule as for a bad status applies, with the exception text as
					// the error payload.
					if (retryOnError && retryCnt > 0) {
						isRetry = true;
						try {
							Thread.sleep(RETRY_TIME_LONG);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else {
						isRetry = false;
						
						msg.what = EventType.HTTP_ERR;
						msg.obj = e.toString();
						if(handler != null) {
							handler.sendMessage(msg);
						}
					}
				}
			} else {
				// This ends the loop even when retryOnError is set.
				isRetry = false;
				
				msg.what = EventType.HTTP_ERR;
				msg.obj = "checkConnection return ";
				if(handler != null) {
					handler.sendMessage(msg);
				}
				
				Logger.log(TAG, "doGet" + " : checkConnection error!!");
			}
		}
	}

}
