/*
 * validateCodeAndSetPassword sends the phone number, an MD5 hex digest of the password and the
 * code as a GET through HttpUtil.httpGet with the handler. requestInBackground hands a reply body
 * to CodeCheckTask on a new thread, passing this object as its owner.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class PasswordResetApi {
	Handler handler;
	private Context context;
	ResponseParser parser;
    private PrefsHelper preferences;
	
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppValidateCodeAndSetPassword";// 重置密码
	

	public PasswordResetApi(Context context, Handler handler) {
		this.context = context;
    	this.handler = handler;
    	preferences=PrefsHelper.getInstance(this.context);
	}
	/**
	 * 修改密码
	 * @param phone 手机号
	 * @param password 密码
	 * @param code 验证码
	 */
	public void validateCodeAndSetPassword(String phone, String password, String code) {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append(endpoint);
		sb.append("?");
		
		sb.append("phone=");
		if (!StringUtils.isBlank(phone)) {
			sb.append(phone);
		}
		sb.append("&");
		
		// Only the MD5 hex digest goes into the URL. A blank password leaves "password=" empty
		// instead of hashing an empty string.
		sb.append("password=");
		if (!StringUtils.isBlank(password)) {
			sb.append(SignUtil.md5Hex(password));
		}
		sb.append("&");
		
		sb.append("code=");
		if (!StringUtils.isBlank(code)) {
			sb.append(code);
		}
		
		// The query ends with code and has no trailing "&".
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
		
	}
	
	public void requestInBackground(String body){
		Thread request = new Thread(new CodeCheckTask(this, body));
		request.start();
	}

}
