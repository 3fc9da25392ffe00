/*
 * Parses a reply body, checks its response_header envelope and records the header's statusCode and
 * msg in public fields. Callers read those fields after parse returns. The whole object, not just
 * the header, is returned. Null means the text was not JSON, lacked response_header, or held a
 * statusCode that getInt could not read.
 */
package com.vi.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	private final String responseHeaderKey = "response_header";
	private final String statusCodeKey = "statusCode";
	private final String msgKey = "msg";
	
	public int statusCode = 802;
	public String message;
	
	public JSONObject parse(String jsonStr) {
		JSONObject result = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has(responseHeaderKey)) {
				return result;
			}
			
			JSONObject responseHeader = json.getJSONObject(responseHeaderKey);
			if (responseHeader == null) {
				return result;
			}
			// Reset on each parse, so a header without statusCode reports 802 instead of an older
			// code. message is not reset and keeps any earlier value.
			statusCode = 802;
			if (responseHeader.has(statusCodeKey)) {
				try {
					statusCode = responseHeader.getInt(statusCodeKey);
				} catch (JSONException e) {
					e.printStackTrace();
					return result;
				}
			}
			
			if (responseHeader.has(msgKey)) {
				try {
					message = responseHeader.getString(msgKey);
				} catch (JSONException e) {
					e.printStackTrace();
					return result;
				}
			}
			
			result = json;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
