/*
 * Parses a registration grade response on a worker thread and reports two integers, curYear and
 * showNum, in the arg1 and arg2 of a PARSER_SEC message, leaving obj unset. Any other outcome
 * posts PARSER_ERR. Only status code 801 is accepted.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterGradeTask implements Runnable {
	final RegisterGradeFetcher owner;
	private final String body;
	
	RegisterGradeTask(final RegisterGradeFetcher owner, String body) {
		this.owner = owner;
		this.body = body;		
	}
	
	public void run() {
		owner.parser = new ResponseParser();
		JSONObject json = owner.parser.parse(body);
		
        if (null == json || !(801==owner.parser.statusCode)) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		} else {
			try {
				JSONObject response = null;
				if (!json.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						return;
					}
				} else {
					response = json.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							return;
						}
					} else {

						if(!response.has("curYear")){
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								return;
								}
						}else{
							// getInt accepts numbers or numeric text; any other value throws and
							// is reported as PARSER_ERR.
							int curYear = response.getInt("curYear");
						
							if(!response.has("showNum")){
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
									return;
									}
							}else{
								int showNum = response.getInt("showNum");
								
								if (owner.handler != null) {
									Message msg = Message.obtain();							
									msg.what = EventType.PARSER_SEC;
									// Receivers must read arg1 and arg2; for a showNum of 4, arg2
									// is 4.
									msg.arg1 = curYear;
									msg.arg2 = showNum;
									owner.handler.sendMessage(msg);
								}
								
								// Returns whether or not a handler was there to receive the
								// result.
								return;
							}
						}
					}
				}
            } catch (JSONException e) {
            	// The catch covers both getInt calls and the getJSONObject call.
            	e.printStackTrace();
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		}
	}

}
