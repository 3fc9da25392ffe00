/*
 * Parses a material path response on a worker thread into a list of CacheEntry objects, one for
 * each element of the response array, and posts the list in a PARSER_SEC message or posts
 * PARSER_ERR. Only status code 801 is accepted here, and response must be an array. The first
 * element that lacks a non-blank bookPath or bookSize fails the whole run rather than being
 * skipped.
 */
package com.vi.api;

import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CacheEntry;

class DownloadMaterialPathTask implements Runnable {
	final DownloadMaterialPathFetcher owner;
	private final String body;
	
	DownloadMaterialPathTask(final DownloadMaterialPathFetcher owner, String body) {
		this.owner = owner;
		this.body = body;		
	}
	
	public void run() {
		// The parser is stored on the owner first and then read back from the owner for parse and
		// statusCode.
		owner.parser = new ResponseParser();
		JSONObject json = owner.parser.parse(body);
		
        // 701 is not accepted here, unlike the calendar, logo and detail tasks.
        if (null == json || !(801==owner.parser.statusCode)) {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
		} else {
			try {
				if (!json.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
						return;
					}
				} else {
					// getJSONArray throws when response is not an array, and the catch reports
					// that as PARSER_ERR.
					JSONArray datas = json.getJSONArray("response");
					if (datas == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
							return;
						}
					} else {
						ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();
						for (int i = 0; i < datas.length(); ++i) {
							JSONObject obj = (JSONObject) datas.get(i);
							
							if(!obj.has("bookPath")){
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								}
								// Returns whether or not a handler exists, so a partly built list
								// is never posted.
								return;
							}
							String bookPath = obj.getString("bookPath");
							if (StringUtils.isBlank(bookPath)) {
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								}
								return;
							}
	
							if(!obj.has("bookSize")){
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								}
								return;
							}
							String bookSize = obj.getString("bookSize");
							if (StringUtils.isBlank(bookSize)) {
								if (owner.handler != null) {
									owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
								}
								return;
							}
					
							CacheEntry e = new CacheEntry();
							e.url = bookPath;
							// bookSize must be decimal integer text; for example, "2048" becomes a
							// fileSize of 2048.
							e.fileSize = Integer.valueOf(bookSize);
							
							entries.add(e);							
				        }
						// An empty response array gives an empty list, which is still posted as
						// success.
						if (owner.handler != null) {
							Message msg = Message.obtain();							
							msg.what = EventType.PARSER_SEC;
							msg.obj = entries;
							owner.handler.sendMessage(msg);
							return;
						}
					}
				}
            } catch (JSONException e) {
				// Any JSON type error, including an array element that cannot be read, ends the
				// run with PARSER_ERR.
				e.printStackTrace();
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}

}
