/*
 * Parses an edit reply on a worker thread. When the status is 801 or 701, it mirrors the edited
 * value into local preferences and reports PARSER_SEC to the owner's handler; any other outcome
 * reports PARSER_ERR, provided a handler is set.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class EditSingleInfoRunnable implements Runnable {
	final EditSingleInfoRequest owner;
	private final String body;

	EditSingleInfoRunnable(final EditSingleInfoRequest owner, final String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		final JSONObject jobj = owner.parser.parse(body);
		if (jobj != null
				&& (801 == owner.parser.statusCode || 701 == owner.parser.statusCode)) {

			// Only these four keys are mirrored, and realName is saved under nickname; any other
			// key still counts as success but leaves prefs unchanged.
			if ("realName".equals(owner.key)) {
				owner.prefs.putString("nickname", owner.value);
			} else if ("sex".equals(owner.key)) {
				owner.prefs.putString("sex", owner.value);
			} else if ("loginName".equals(owner.key)) {
				owner.prefs.putString("loginName", owner.value);
			} else if ("studentNo".equals(owner.key)) {
				owner.prefs.putString("studentNo", owner.value);
			}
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
