/*
 * Runnable that parses a book-bag reply body and reports to the owner's handler: PARSER_ERR when
 * parsing returns null or the status code is neither 101 nor 103, otherwise PARSER_SEC.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class BookbagAddTask implements Runnable {
	private final String body;
	final BookbagAddRequest owner;
	
	BookbagAddTask(BookbagAddRequest owner, String body) {
		this.owner = owner;
		this.body = body;
	}
	@Override
	public void run() {
		// The new parser is stored on the owner, so code that holds the owner can read its status
		// code after the message arrives.
		owner.parser = new ResponseParser();
		JSONObject json = owner.parser.parse(body);
		if (null == json || (101 != owner.parser.statusCode && 103 != owner.parser.statusCode )) {//请求接口出错
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}

			return;
		}

		if (owner.handler != null) {
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
