/*
 * Network helpers. They check connectivity, build Apache HttpClient instances with fixed timeouts,
 * start GET or POST tasks on new threads, and build query-string URLs.
 */
package com.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

	/**
	 * 判断网络状态
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// There is no active network when this is null, which counts as unavailable.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * Each call returns a new client with its own thread-safe connection manager, which callers
	 * such as HttpGetTask shut down. Being synchronized serializes construction across task
	 * threads.
	 */
	static synchronized DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		final int socketTimeout = 8000;
		final int connectionTimeout = 2000;
		final long maxTimeout = 1000;

		// Connecting fails after 2 s, a read idle for 8 s times out, and waiting for a pooled
		// connection gives up after 1 s.
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		
		ConnManagerParams.setTimeout(params, maxTimeout);

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		ThreadSafeClientConnManager threadSafeClientConnManager = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sf, 443));

			threadSafeClientConnManager = new ThreadSafeClientConnManager(
					params, schemeRegistry);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new DefaultHttpClient(threadSafeClientConnManager, params);
	}
	
	/**
	 * 使用一个新线程发起GET/HTTP请求，并将响应交给handler处理
	 * @param context
	 * @param url
	 * @param handler
	 * @param notice
	 * @param finish
	 */
	public static void httpGet(Context context, String url, Handler handler, boolean notice, boolean finish) {
		// The notice flag is passed as the task's retry-on-error flag.
		new Thread(new HttpGetTask(url, context, handler, notice)).start();
	}
	
	/**
	 * 提交GET/HTTP请求
	 * @param context
	 * @param url
	 * @param handler
	 * @param notice
	 * @param finish
	 * @param postDatas
	 */
	public static void httpPost(Context context, String url, Handler handler, boolean notice, boolean finish, ArrayList postDatas) {
		// Same threading as httpGet, with postDatas handed on to HttpPostTask.
		new Thread(new HttpPostTask(url, postDatas, context, handler, notice)).start();
	}
	
	/**
	 * 组成完整请求url
	 * @param url
	 * @param datas
	 * @return
	 */
	static String buildUrl(String url, ArrayList datas) {
		StringBuffer sb = new StringBuffer(url);
		if(datas != null && datas.size() != 0) {
			sb.append("?");
			for(int i=0; i<datas.size(); i++) {
				if(i!=0) {
					sb.append("&");
				}
				NameValuePair nvp = (NameValuePair)datas.get(i);
				sb.append(nvp.getName());
				sb.append("=");
				sb.append(nvp.getValue());
			}
			url = sb.toString();
		}
		return url;
	}
}
