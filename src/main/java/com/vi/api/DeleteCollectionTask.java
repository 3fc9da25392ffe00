/*
 * Parses a collection delete reply. When the result is non-null with status 301, it clears the
 * collected flag on any item it was given and then sends PARSER_SEC to the owner's handler;
 * otherwise it sends PARSER_ERR and leaves the item unchanged.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

import com.vi.event.EventType;
import com.vi.node.DeleteCollectionResult;

class DeleteCollectionTask implements Runnable {
	private final String body;
	final DeleteCollectionApi owner;
	private final DeleteCollectionResult item;

	DeleteCollectionTask(DeleteCollectionApi owner, String body, DeleteCollectionResult data) {
		this.owner = owner;
		this.body = body;
		this.item = data;
	}

	@Override
	public void run() {
		owner.parser = new ResponseParser();
		JSONObject json = owner.parser.parse(body);
		if (null == json || (301 != owner.parser.statusCode)) {//请求接口出错
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		
		// The flag is cleared before the message is sent, so the handler sees the updated value.
		if (item != null) {
			item.collected = false;
		}		

		if (owner.handler != null) {
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
