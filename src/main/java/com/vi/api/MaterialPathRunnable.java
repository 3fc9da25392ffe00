/*
 * Parses a material-path reply on a worker thread. It passes the materialPathsWeb string to the
 * owner's handler in msg.obj with PARSER_SEC; a missing part, a blank value or a JSON error yields
 * PARSER_ERR with no payload.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

class MaterialPathRunnable implements Runnable {
	final MaterialPathRequest owner;
	private final String body;

	MaterialPathRunnable(final MaterialPathRequest owner, final String body) {
		this.owner = owner;
		this.body = body;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		final JSONObject jobj = owner.parser.parse(body);
		// Unlike the other runnables here, only status 801 is accepted; a 701 reply is reported as
		// PARSER_ERR.
		if (jobj != null && 801 == owner.parser.statusCode) {
			try {
				if (!jobj.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
					}
				} else {
					final JSONObject response = jobj.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						}
					} else {
						String paths;

						// No has() check guards this read, so a missing materialPathsWeb key
						// throws JSONException and ends in the catch below.
						paths = response.getString("materialPathsWeb");

						if (StringUtils.isBlank(paths)) {
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							}
						} else {
							if (owner.handler != null) {
								final Message msg = Message.obtain();
								msg.what = EventType.PARSER_SEC;
								msg.obj = paths;
								owner.handler.sendMessage(msg);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (owner.handler != null) {
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
