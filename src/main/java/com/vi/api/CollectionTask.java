/*
 * Parses a collection reply. When the result is non-null with status 101, it marks the given item
 * as collected and then sends PARSER_SEC to the owner's handler; any other outcome sends
 * PARSER_ERR and leaves the item unchanged.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

import com.vi.event.EventType;
import com.vi.node.DeleteCollectionResult;

class CollectionTask implements Runnable {
	private final String body;
	final CollectionApi owner;
	private final DeleteCollectionResult item;

	CollectionTask(CollectionApi owner, String body, DeleteCollectionResult data) {
		this.owner = owner;
		this.body = body;
		this.item = data;
	}

	@Override
	public void run() {
		ResponseParser parser = new ResponseParser();
		// The parser is published on the owner before parsing, so its status code stays readable
		// from the owner afterwards.
		owner.parser = parser;
		JSONObject json = parser.parse(body);
		if (null == json || 101 !=parser.statusCode) {//请求接口出错
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		
		item.collected = true;
		

		if (owner.handler != null) {
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
