/*
 * Parses an academy-list reply on a worker thread and reports the outcome through the requester's
 * Handler. CampusInfoRequester supplies the handler and receives the ResponseParser this run uses.
 * The body must carry status 801 and a response.academyList array. Each element with a non-blank
 * id and name becomes a TaskInfo, and the whole list is sent as msg.obj with PARSER_SEC. Any
 * structural failure or JSON error yields PARSER_ERR instead.
 */
package com.vi.api;

import android.os.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.TaskInfo;

class AcademyListTask implements Runnable{
	
	final CampusInfoRequester request;
	private final String body;
	
	AcademyListTask(CampusInfoRequester request, String body) {
		this.request = request;
		this.body = body;
	}

	@Override
	public void run() {
		
		ArrayList<TaskInfo> results = new ArrayList<TaskInfo>();
		
		request.parser = new ResponseParser();
		JSONObject json = request.parser.parse(body);
		// Only status 801 counts as success here. A null json covers text that is not JSON or has
		// no response_header.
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
			
			if (!response.has("academyList")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONArray academyList = response.getJSONArray("academyList");
			if (academyList == null) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			// An element with a missing or blank id or name is skipped; it does not fail the whole
			// list.
			for (int i = 0; i < academyList.length(); ++i) {
				JSONObject academy = (JSONObject)academyList.get(i);
				
				if (!academy.has("id")) {
					continue;
				}
				
				String id = academy.getString("id");
				if (StringUtils.isBlank(id)) {
					continue;
				}
				
				if (!academy.has("name")) {
					continue;
				}
				
				String name = academy.getString("name");
				if (StringUtils.isBlank(name)) {
					continue;
				} else {
					// All spaces are removed, so a name "a b" is stored as "ab".
					name = name.replace(" ", "");
				}
				
				TaskInfo info = new TaskInfo();
				// The id must be an integer string, because Integer.valueOf turns it into level.
				info.level = Integer.valueOf(id);
				info.name = name;
				results.add(info);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		
		if (request.handler != null) {
			Message msg = Message.obtain();
			// An array whose every entry was skipped ends in PARSER_ERR, not in an empty success.
			if (results != null && results.size() > 0) {
				msg.what = EventType.PARSER_SEC;
				msg.obj = results;
			} else {
				msg.what = EventType.PARSER_ERR;
			}
			request.handler.sendMessage(msg);
		}
	}
}
