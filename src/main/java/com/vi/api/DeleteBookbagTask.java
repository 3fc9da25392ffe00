/*
 * Parses a book-bag delete reply. Success here needs status 301, not the 101 that the add tasks
 * expect; success sends PARSER_SEC to the owner's handler, and anything else sends PARSER_ERR.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class DeleteBookbagTask implements Runnable{
	private final String body;
	final DeleteBookbagApi owner;
	
	DeleteBookbagTask(DeleteBookbagApi owner, String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		ResponseParser parser = new ResponseParser();
		owner.parser = parser;
		JSONObject json = parser.parse(body);
		if (null == json || (301 !=parser.statusCode)) {//请求接口出错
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
