/*
 * Extracts response.infoCommentNumber from a count reply on a worker thread and posts it to the
 * request's handler. Only status 801 is accepted here. No result object is filled; the count
 * travels in msg.arg1 of the PARSER_SEC message. Every failure posts PARSER_ERR.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

class InformationCommentCountTask implements Runnable {

	final InformationCommentCountRequest request;
	private final String body;
	
	InformationCommentCountTask(InformationCommentCountRequest request, String body) {
		this.request = request;
		this.body = body;
	}
	
	@Override
	public void run() {
		request.parser = new ResponseParser();
		JSONObject json = request.parser.parse(body);
		if (json == null || 801 != request.parser.statusCode) {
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
			
			if (!response.has("infoCommentNumber")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			// A missing key is caught just above. A key that is present but not numeric throws
			// into the catch below.
			int infoCommentNumber = response.getInt("infoCommentNumber");
			
			if (request.handler != null) {
				Message msg = Message.obtain();
				msg.what = EventType.PARSER_SEC;
				msg.arg1 = infoCommentNumber;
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
