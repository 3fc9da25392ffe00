/*
 * Sends one profile field change to the server and later parses the reply. editSingleInfo stores
 * key and value on the instance, then posts userId, token, informationType and informationValue.
 * editSingleInfoAsync hands a reply body to EditSingleInfoRunnable on a new thread, and that
 * runnable reads the stored key and value, so both calls must go to the same instance in that
 * order.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditSingleInfoRequest {
	private Context context;
	Handler handler;
	/**
	 * Set by the last editSingleInfo call; EditSingleInfoRunnable uses them to choose which
	 * preference to update and what to write there.
	 */
	String key, value;
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppEditUserSingleInformation";
	ResponseParser parser;
	com.utils.PrefsHelper prefs;

	public EditSingleInfoRequest(final Context context, final Handler h) {
		this.context = context;
		this.handler = h;
		prefs = PrefsHelper.getInstance(this.context);
	}

	public void editSingleInfo(final String key, final String value) {
		this.key = key;
		this.value = value;
		final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		String userId = PrefsHelper.getInstance(context).getString(
				"userId");
		// Each of the four parameters is always sent; a value that StringUtils.isBlank rejects
		// goes out as an empty string instead of being left out.
		if (!StringUtils.isBlank(userId)) {
			param.add(new BasicNameValuePair("userId", userId));
		} else {
			param.add(new BasicNameValuePair("userId", ""));
		}
		String authToken = SignUtil.buildAuthToken(context);
		if (!StringUtils.isBlank(authToken)) {
			param.add(new BasicNameValuePair("token", authToken));
		} else {
			param.add(new BasicNameValuePair("token", ""));
		}
		if (!StringUtils.isBlank(key)) {
			param.add(new BasicNameValuePair("informationType", key));
		} else {
			param.add(new BasicNameValuePair("informationType", ""));
		}
		if (!StringUtils.isBlank(value)) {
			param.add(new BasicNameValuePair("informationValue", value));
		} else {
			param.add(new BasicNameValuePair("informationValue", ""));
		}
		HttpUtil.httpPost(context, baseUrl + path, handler, true, true, param);
	}

	public void editSingleInfoAsync(final String body) {
		new Thread(new EditSingleInfoRunnable(this, body)).start();
	}
}
