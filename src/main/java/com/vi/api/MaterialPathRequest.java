/*
 * Asks the server for the download paths of a list of material ids, posting the token and the ids
 * as one JSON array string. It then hands the reply body to MaterialPathRunnable on a new thread.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MaterialPathRequest {
	private Context context;
	Handler handler;
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetDownloadMaterialPaths";
	ResponseParser parser;

	public MaterialPathRequest(final Context context, final Handler h) {
		this.context = context;
		this.handler = h;
	}

	/**
	 * materialIds must not be null, since the for-each loop would throw NullPointerException.
	 */
	public void fetchMaterialPaths(final ArrayList<String> materialIds) {
		final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		String authToken = SignUtil.buildAuthToken(context);
		StringBuffer tokenarray = new StringBuffer();
		if (!StringUtils.isBlank(authToken)) {
			param.add(new BasicNameValuePair("token", authToken));
		} else {
			param.add(new BasicNameValuePair("token", ""));
		}
		JSONArray ma = new JSONArray();
		// Blank ids are dropped: for ["a", "", "b"] the parameter becomes ["a","b"]. If none
		// survive, materialIds is sent as an empty string rather than [].
		for (String string : materialIds) {
			if (!StringUtils.isBlank(string)) {
				ma.put(string);
			}
		}
		if (ma.length() != 0) {
			tokenarray.append(ma.toString());
			param.add(new BasicNameValuePair("materialIds", tokenarray
					.toString()));
		} else {
			param.add(new BasicNameValuePair("materialIds", ""));
		}
		HttpUtil.httpPost(context, baseUrl + path, handler, true, true, param);
	}

	public void fetchMaterialPathsAsync(final String body) {
		new Thread(new MaterialPathRunnable(this, body)).start();
	}
}
