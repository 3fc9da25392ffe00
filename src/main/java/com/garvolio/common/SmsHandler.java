/*
 * Receives messages from SmsObserver on the reader's thread. Only successWhat is acted on;
 * failWhat falls to the default and is ignored.
 */
package com.garvolio.common;

import android.os.Handler;
import android.os.Message;

import com.utils.Logger;
import com.utils.StringUtils;

class SmsHandler extends Handler {
	
	final SmsCodeReader owner;

	SmsHandler(SmsCodeReader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SmsCodeReader.successWhat:
			String smsBody = (String) msg.obj;
			Logger.log("mua", "authGetAuthcode smsBody received");
			String authcode = owner.extractCode(smsBody);
			if (!StringUtils.isBlank(authcode)) {
				Logger.log("mua", "authGetAuthcode authcode found");
				if (owner.codeInput != null) {
					owner.codeInput.setText(authcode);
				}
				// Unregistering after the first found code stops later SMS changes from
				// overwriting the field.
				owner.unregister();
			}
			break;
		default:
			break;
		}
	}
	
}
