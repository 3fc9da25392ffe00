/*
 * Reads the isCollected, isLike and isUnlike flags from a reply on a worker thread and copies them
 * into the caller's DeleteCollectionResult. Status 801 or 701 is accepted. All three keys are
 * checked and read before any field of result is written, so a reply missing one of them leaves
 * result untouched and yields PARSER_ERR. On success an empty PARSER_SEC message is posted, and
 * the handler reads collected, liked and unliked from the result it passed.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.vi.event.EventType;
import com.vi.node.DeleteCollectionResult;

class InformationCollectionTask implements Runnable {

	final InformationCollectionRequest request;
	private final String body;
	private final DeleteCollectionResult result;
	
	InformationCollectionTask(InformationCollectionRequest request, String body, DeleteCollectionResult result) {
		this.request = request;
		this.body = body;
		this.result = result;
	}
	
	@Override
	public void run() {
		request.parser = new ResponseParser();
		JSONObject json = request.parser.parse(body);
		if (json == null || (801 != request.parser.statusCode && 701 != request.parser.statusCode)) {
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		
		try {
			if (!json.has("response")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONObject response = json.getJSONObject("response");
			if (response == null) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			if (!response.has("isCollected")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			// A value that JSONObject cannot read as a boolean throws here, which reaches the
			// catch and reports PARSER_ERR.
			boolean collected = response.getBoolean("isCollected");
			
			if (!response.has("isLike")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			boolean liked = response.getBoolean("isLike");
			
			if (!response.has("isUnlike")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			boolean unliked = response.getBoolean("isUnlike");
			
			result.collected = collected;
			result.liked = liked;
			result.unliked = unliked;
			
			if (request.handler != null) {
				Message msg = Message.obtain();
				msg.what = EventType.PARSER_SEC;
				request.handler.sendMessage(msg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
