/*
 * Parses a campus logo response on a worker thread and posts either a HistoryItem in a PARSER_SEC
 * message or PARSER_ERR to the fetcher's handler. The response object must hold an exist flag and
 * a non-blank logo. The logo text goes into text and the flag goes into history.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.HistoryItem;

class CampusLogoTask implements Runnable {
	final CampusLogoFetcher owner;
	private final String body;
	
	CampusLogoTask(final CampusLogoFetcher owner, String body) {
		this.owner = owner;
		this.body = body;		
	}
	
	public void run() {
		ResponseParser parser = new ResponseParser();
		owner.parser = parser;
		JSONObject json = parser.parse(body);

		
        // Status codes 801 and 701 are the only ones accepted; a null parse result also posts
        // PARSER_ERR.
        if (null == json || !(801==parser.statusCode || 701==parser.statusCode)) {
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
						if (!response.has("exist")) {
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								return;
							}					
						}else{	
							// getBoolean throws for a value that is not a boolean, and the catch
							// turns that into PARSER_ERR.
							boolean exist = response.getBoolean("exist");
							
							// exist is read before logo is checked, so a bad exist value fails the
							// run even when logo is valid.
							if (!response.has("logo")) {
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
									return;
								}					
							}else{	
								// A JSON null logo counts as blank.
								String logo = response.isNull("logo") ? null : response.getString("logo");
								
								if (StringUtils.isBlank(logo)) {
									if (owner.handler != null) {
										owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
										return;
									}					
								}else{
									// The HistoryItem is built only once both fields have passed
									// their checks.
									HistoryItem hst = new HistoryItem();
									hst.text = logo;
									hst.history = exist;
										
									if (owner.handler != null) {
										Message msg = Message.obtain();							
										msg.what = EventType.PARSER_SEC;
										msg.obj = hst;
										owner.handler.sendMessage(msg);
										return;
									}
								}
							}
						}
					}
				}
            } catch (JSONException e) {
            	// Reports JSON type errors from getJSONObject, getBoolean or getString as
            	// PARSER_ERR.
            	e.printStackTrace();
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		}
	}

}
