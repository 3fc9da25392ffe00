/*
 * Reads likeNumber and unlikeNumber from a like-count reply on a worker thread and stores them in
 * the caller's DeleteCollectionResult. Status 801 or 701 is accepted. Both counts are read before
 * either is written. A reply missing one of them, or holding a non-numeric value that throws into
 * the catch, therefore leaves result unchanged and posts PARSER_ERR. Success posts an empty
 * PARSER_SEC, and the handler reads the counts from the result it passed.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.vi.event.EventType;
import com.vi.node.DeleteCollectionResult;

class InformationLikeTask implements Runnable {

	final InformationLikeRequest request;
	private final String body;
	private final DeleteCollectionResult result;
	
	InformationLikeTask(InformationLikeRequest request, String body, DeleteCollectionResult result) {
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
			
			if (!response.has("likeNumber")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			int likeNumber = response.getInt("likeNumber");
			
			if (!response.has("unlikeNumber")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			int unlikeNumber = response.getInt("unlikeNumber");
			
			// Both fields are set together here, the only place this task writes to result.
			result.likeNumber = likeNumber;
			result.unlikeNumber = unlikeNumber;
			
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
