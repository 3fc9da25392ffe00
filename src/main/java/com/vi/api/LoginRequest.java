/*
 * Starts a login with a GET request whose query string holds the account and an MD5 hex of the
 * password. It keeps the plain password for later and lets LoginRunnable parse the reply on a new
 * thread. LoginRunnable calls clearCachedUser to drop the previous user's cached avatar file and
 * profile preferences.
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

import java.io.File;

public class LoginRequest {

	private Context context;
	public ResponseParser parser;
	Handler handler;
	String password;
	com.utils.PrefsHelper prefs;
	com.garvolio.common.Session userInfo;
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppHandleUserLogin";

	public LoginRequest(Context context, final Handler h) {
		this.context = context;
		this.handler = h;
		prefs = PrefsHelper.getInstance(this.context);
		userInfo = Session.getInstance();
	}

	/**
	 * Example: account "a" with a blank password gives the path followed by ?account=a&password=,
	 * with the password value left empty.
	 */
	public void login(final String account, final String passwd) {
		final StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");
		sb.append("account=");
		if (!StringUtils.isBlank(account)) {
			sb.append(account);
		}
		sb.append("&");
		sb.append("password=");
		if (!StringUtils.isBlank(passwd)) {
			sb.append(SignUtil.md5Hex(passwd));
		}
		// Kept so LoginRunnable can save it under passWd after a successful parse.
		this.password = passwd;
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}

	public void loginAsync(final String body) {
		new Thread(new LoginRunnable(this, body)).start();
	}

	final void clearCachedUser() {
		File file = new File(context.getExternalCacheDir(), "saveHead.jpg");
		if (file != null && file.exists()) {
			file.delete();
		}
		prefs.remove("headurl");
		prefs.remove("nickname");
		prefs.remove("dlpoints");
		prefs.remove("campusNewsUpdateTime");
		prefs.remove("collegeNewsUpdateTime");
	}
}
