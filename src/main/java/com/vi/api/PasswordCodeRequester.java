/*
 * Requests a password validate code for a phone number by handing a GET request and the handler to
 * HttpUtil.httpGet. requestPasswordCodeAsync checks a response body on a new thread with
 * PasswordCodeTask, which reports to the same handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class PasswordCodeRequester {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetPasswordValidateCode";
	private Context context;
	/**
	 * Public, and replaced by each PasswordCodeTask run.
	 */
	public ResponseParser parser;
	Handler handler;
	
	public PasswordCodeRequester(Context context,
			Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void requestPasswordCode(String phone){
		StringBuffer buffer = new StringBuffer(baseUrl + path);
		buffer.append("?");
		buffer.append("phone=");
		// A blank phone still sends "phone=" with no value.
		if(!StringUtils.isBlank(phone))
			buffer.append(phone);
		HttpUtil.httpGet(context, buffer.toString(), handler, true, true);
	}
	
	public void requestPasswordCodeAsync(String body){
		new Thread(new PasswordCodeTask(this,
				body)).start();
	}
}
