/*
 * Sends a registration as a GET request with the phone, an MD5 hex of the password, the code, and
 * the school, academy and grade held in the shared Session. RegisterRunnable then parses the reply
 * on a new thread.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.Session;
import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class RegisterRequest {
	private Context context;
	Handler handler;
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppValidateCodeAndRegisterUser";
	public ResponseParser parser;

	public RegisterRequest(Context context, final Handler h) {
		this.context = context;
		this.handler = h;
	}

	public void register(final String phone, final String passwd,
			final String code) {
		// School, academy and grade come from the Session getters that LoginRunnable fills, so
		// they reflect whatever the Session holds when register runs.
		final Session userInfo = Session.getInstance();
		final StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");
		sb.append("phone=");
		if (!StringUtils.isBlank(phone)) {
			sb.append(phone);
		}
		sb.append("&");
		sb.append("password=");
		if (!StringUtils.isBlank(passwd)) {
			sb.append(SignUtil.md5Hex(passwd));
		}
		sb.append("&");
		sb.append("code=");
		if (!StringUtils.isBlank(code)) {
			sb.append(code);
		}
		sb.append("&");
		sb.append("university=");
		// Unlike phone, password and code, these three are appended without a blank check; a null
		// value would appear as the text null.
		sb.append(userInfo.getUserId());
		sb.append("&");
		sb.append("academy=");
		sb.append(userInfo.getPhoneNumber());
		sb.append("&");
		sb.append("grade=");
		sb.append(userInfo.getAuthToken());
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}

	public void registerAsync(final String body) {
		new Thread(new RegisterRunnable(this, body)).start();
	}
}
