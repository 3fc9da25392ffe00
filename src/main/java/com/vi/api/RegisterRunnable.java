/*
 * Reports a registration reply to the owner's handler from a worker thread: PARSER_SEC when the
 * parser yields an object with status 801 or 701, PARSER_ERR otherwise. Nothing from the reply
 * body is read or stored.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class RegisterRunnable implements Runnable {
	final RegisterRequest owner;
	private final String body;

	RegisterRunnable(final RegisterRequest owner, final String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		final JSONObject jobj = owner.parser.parse(body);
		if (jobj != null
				&& (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {
			if (owner.handler != null) {
				final Message msg = Message.obtain();
				msg.what = EventType.PARSER_SEC;
				owner.handler.sendMessage(msg);
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
