/*
 * Posts a campus, college and grade change for the user whose id is stored in prefs, then parses
 * the reply through EditUserInfoRunnable on a new thread. The runnable does not see the arguments
 * given here; it copies the values from the shared Session, so preferences end up with whatever
 * the Session holds when the reply is parsed.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.Session;
import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EditUserInfoRequest {
	private Context context;
	Handler handler;
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppEditUserInformation";
	ResponseParser parser;
	com.utils.PrefsHelper prefs;
	/**
	 * Shared singleton; the runnable reads its slots after a successful reply.
	 */
	com.garvolio.common.Session userInfo;

	public EditUserInfoRequest(final Context context, final Handler h) {
		this.context = context;
		this.handler = h;
		userInfo = Session.getInstance();
		prefs = PrefsHelper.getInstance(this.context);
	}

	/**
	 * Wire names differ from the argument names: campus is sent as university and college as
	 * academy. Each blank value is sent as an empty string, so all five parameters are always
	 * present.
	 */
	public void editUserInfo(final String campus, final String college,
			final String grade) {
		final ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
		String authToken = SignUtil.buildAuthToken(context);
		if (!StringUtils.isBlank(authToken)) {
			param.add(new BasicNameValuePair("token", authToken));
		} else {
			param.add(new BasicNameValuePair("token", ""));
		}
		String userId = PrefsHelper.getInstance(context).getString(
				"userId");
		if (!StringUtils.isBlank(userId)) {
			param.add(new BasicNameValuePair("userId", userId));
		} else {
			param.add(new BasicNameValuePair("userId", ""));
		}
		if (!StringUtils.isBlank(campus)) {
			param.add(new BasicNameValuePair("university", campus));
		} else {
			param.add(new BasicNameValuePair("university", ""));
		}
		if (!StringUtils.isBlank(college)) {
			param.add(new BasicNameValuePair("academy", college));
		} else {
			param.add(new BasicNameValuePair("academy", ""));
		}
		if (!StringUtils.isBlank(grade)) {
			param.add(new BasicNameValuePair("grade", grade));
		} else {
			param.add(new BasicNameValuePair("grade", ""));
		}
		HttpUtil.httpPost(context, baseUrl + path, handler, true, true, param);
	}

	public void editUserInfoAsync(final String body) {
		new Thread(new EditUserInfoRunnable(this, body)).start();
	}
}
