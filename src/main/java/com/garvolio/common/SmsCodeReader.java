/*
 * Fills a code field from incoming SMS. register attaches an SmsObserver to the SMS provider. On
 * changes, the observer posts the newest unread body to SmsHandler, which calls extractCode and
 * writes any code into the EditText. Calling register again first unregisters the old observer.
 */
package com.garvolio.common;

import com.garvolio.R;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import com.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeReader {

	static final int successWhat = 0;
	static final int failWhat = 1;
	private SmsObserver observer;
	private Context context;
	/**
	 * Handler() binds to the looper of the thread constructing this reader, so observer callbacks
	 * and UI writes run there.
	 */
	private Handler handler = new SmsHandler(this);
	EditText codeInput;

	public SmsCodeReader(Context context, EditText codeInput) {
		this.context = context;
		this.codeInput = codeInput;
	}
	
	public void register() {
		if (observer != null)
			unregister();
		observer = new SmsObserver(this, handler, context);
		context.getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, observer);
	}
	
	public void unregister(){
		if(context != null && observer != null){
			context.getContentResolver().unregisterContentObserver(observer);
		}
	}

	/**
	 * Returns null for a blank body or one lacking the sender name string.
	 */
	final String extractCode(String smsBody) {
		String authcode = null;
		if (StringUtils
				.isBlank(smsBody)
				|| !smsBody
						.contains(context.getString(R.string.auth_sender_name))) {
			return authcode;
		}
		// This matches exactly six digits not adjacent to other digits. The loop keeps the last
		// match, so "111111 then 222222" gives 222222, while a seven-digit run never matches.
		String reg = "(?<![0-9])([0-9]{6})(?![0-9])";
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(smsBody);
		while (matcher.find()) {
			authcode = matcher.group();
		}
		return authcode;
	}
	
}
