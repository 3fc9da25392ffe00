/*
 * Sends one form-encoded POST on the thread that runs it and reports the result to an optional
 * Handler as a Message. A 200 sends EventType.HTTP_SEC with the body read as UTF-8, a 3xx sends
 * HTTP_RED with the Location header, and anything else ends in HTTP_ERR. Each attempt builds a
 * fresh client from HttpUtil and shuts its connection manager down afterwards. Up to three
 * attempts are made, two seconds apart, only when retryOnFailure is set, and a missing network
 * ends the loop at once.
 */
package com.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vi.event.EventType;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class HttpPostTask implements Runnable {
	/**
	 * Raw list handed to UrlEncodedFormEntity, so its elements must be NameValuePair at run time.
	 */
	private final ArrayList params;
	private final String url;
	private final Context context;
	private final Handler handler;
	private final boolean retryOnFailure;
	
	HttpPostTask(String url, ArrayList params, Context context, Handler handler, boolean retryOnFailure) {
		this.url = url;
		this.params = params;
		this.context = context;
		this.handler = handler;
		this.retryOnFailure = retryOnFailure;
	}

	@Override
	public void run() {
		DefaultHttpClient httpclient = null;
		HttpPost httpPost = null;
		String result = null;
		String redirectUrl = null;
		int rspCode = -1;
		// Decremented before each attempt, so the logged value is the attempts left after this
		// one: 2, then 1, then 0.
		int retryCnt = 3;
		
		while (retryCnt > 0) {
			retryCnt--;
			Logger.log("http", "doPost : retryCnt=" + retryCnt + " url=" + HttpUtil.buildUrl(this.url, this.params));

			Message msg = Message.obtain();
			// With no network the error is sent and the loop ends without retrying, whatever
			// retryOnFailure says.
			if (!HttpUtil.isNetworkAvailable(context)) {
				msg.what = EventType.HTTP_ERR;
				msg.obj = "checkConnection return ";
				if(this.handler!=null)
					handler.sendMessage(msg);
				Logger.log("http", "doPost : checkConnection error!!");
				break;
			}

			httpclient = HttpUtil.createHttpClient();
			httpPost = new HttpPost(this.url);

			// 增加http头信息
			httpPost.addHeader("Client", "android");
			httpPost.addHeader("Version", "HTTP/1.1");
			httpPost.addHeader("Connection", "close");

			String errorMsg = "checkConnection return ";
			try {
				UrlEncodedFormEntity formEntitiy = new UrlEncodedFormEntity(
						this.params, "UTF-8");
				httpPost.setEntity(formEntitiy);
				HttpResponse httpResponse = httpclient.execute(httpPost);
				rspCode = httpResponse.getStatusLine().getStatusCode();
				if (HttpStatus.SC_OK == rspCode) {
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					msg.what = EventType.HTTP_SEC;
					msg.obj = result;
					if(this.handler!=null)
						handler.sendMessage(msg);
					if (httpPost != null) {
						httpPost.abort();
					}
					if (httpclient != null) {
						// When HttpClient instance is no longer needed,
						// shut down the connection manager to ensure
						// immediate deallocation of all system resources
						httpclient.getConnectionManager().shutdown();
					}
					retryCnt = 0;
					Logger.log("http", "doPost : rspCode=200 result="+result);
					break;
				} else if (300 <= rspCode
						&& 400 > rspCode) {
					// If several Location headers come back, the last one wins; with none, the
					// message carries null.
					Header[] headers = httpResponse.getHeaders("location");
					String value;
					for(Header header: headers){
						value = header.getValue();
						redirectUrl = value;
					}
					msg.what = EventType.HTTP_RED;
					msg.obj = redirectUrl;
					if(this.handler!=null)
						handler.sendMessage(msg);
					if (httpPost != null) {
						httpPost.abort();
					}
					if (httpclient != null) {
						httpclient.getConnectionManager().shutdown();
					}
					retryCnt = 0;
					Logger.log("http", "doPost : rspCode="+rspCode+" rediUrl="+redirectUrl);
					break;
				} else {
					// Other status codes, such as 404 or 500, fall through to the retry check
					// below, and errorMsg keeps its default text rather than the code.
					if (httpPost != null) {
						httpPost.abort();
					}
					if (httpclient != null) {
						// When HttpClient instance is no longer needed,
						// shut down the connection manager to ensure
						// immediate deallocation of all system resources
						httpclient.getConnectionManager().shutdown();
					}
					Logger.log("http", "doPost : rspCode="+rspCode+" error!!");
				}
			} catch (Exception e) {
				if (httpPost != null) {
					httpPost.abort();
				}
				if (httpclient != null) {
					httpclient.getConnectionManager().shutdown();
				}
				Logger.log("http", "doPost : Exception!! msg="+e.toString());
				errorMsg = e.toString();
			}
			
			// With retries on, a failure on attempt one or two sleeps two seconds and loops; the
			// third failure, or any failure with retries off, sends HTTP_ERR on this attempt's
			// Message and stops.
			if (this.retryOnFailure && retryCnt > 0) {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					// An interrupted sleep is printed and the next attempt still runs.
					e.printStackTrace();
				}
			} else {
				if (null != this.handler) {
					msg.what = EventType.HTTP_ERR;
					msg.obj = errorMsg;
					handler.sendMessage(msg);
				}
				break;
			}
		}
	}
}
