/*
 * Content observer on the SMS provider that, on each change, reads the newest unread inbox message
 * and posts its body to the handler as successWhat, or posts failWhat when none is found. Because
 * it is built with the handler, onChange runs on that handler's thread.
 */
package com.garvolio.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

class SmsObserver extends ContentObserver {

	final SmsCodeReader owner;
	private Cursor cursor = null;
	private Handler handler;
	private Context context;

	public SmsObserver(SmsCodeReader owner, Handler handler, Context context) {
		super(handler);
		this.owner = owner;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Message msg = Message.obtain();
		String smsBody = null;
		// read=0 with _id desc puts the newest unread message first, so only that row's body is
		// taken.
		cursor = context.getContentResolver().query(
				Uri.parse("content://sms/inbox"), new String[] { "_id",
						"address", "read", "body" }, "read=?",
				new String[] { "0" }, "_id desc");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToNext();
			int index = cursor.getColumnIndex("body");
			smsBody = cursor.getString(index);
			cursor.close();

			msg.what = SmsCodeReader.successWhat;
			msg.obj = smsBody;
			handler.sendMessage(msg);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			msg.what = SmsCodeReader.failWhat;
			handler.sendMessage(msg);
		}
	}

}
