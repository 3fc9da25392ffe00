/*
 * Parses one page of the user's collection list on a background thread. It writes the head's
 * paging values and each complete entry into the caller's PageState, then posts PARSER_SEC to the
 * owner's handler. A rejected status, any missing required part or a JSONException posts
 * PARSER_ERR instead. The parser it uses is also stored in owner.parser.
 */
package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CollectNode;
import com.vi.node.PageState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CollectionListTask implements Runnable {
	final CollectionRequester owner;
	private final String body;
	private final PageState state;

	CollectionListTask(CollectionRequester owner, String body, PageState state) {
		this.owner = owner;
		this.body = body;
		this.state = state;
	}

	@Override
	public void run() {
		// Kept in a local as well as in owner.parser, so the checks below read this run's status
		// code even if another run replaces the field.
		ResponseParser parser = new ResponseParser();
		owner.parser = parser;
		JSONObject jo = parser.parse(body);
		// 52 tells the handler the request failed, 51 that it succeeded
		if (null == jo || (801 != parser.statusCode)) {
			if (owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		try {
			if (!jo.has("response")) {
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONObject response = jo.getJSONObject("response");
			if (response == null) {
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			if (!response.has("head")) {
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONObject head = response.getJSONObject("head");
			// curPage, pageSize, hasCollection and collectionList are all required, and each
			// missing one aborts before state is touched.
			if (!head.has("curPage")) {
				if (owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			
			int curPage = head.getInt("curPage");
			if(!head.has("pageSize")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			int pageSize = head.getInt("pageSize");
			if(!head.has("hasCollection")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			boolean hasCollection = head.getBoolean("hasCollection");
			
			
			if(!response.has("collectionList")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONArray ja = response.getJSONArray("collectionList");
			if(null == ja){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			
			// Written only after every required key is present, so an early abort leaves state as
			// it was.
			state.pageIndex = curPage;
			state.pageSize = pageSize;
			state.hasMore = hasCollection;
			
			// Each entry must carry all nine keys. id, collectionType, collectionTitle,
			// collectionId, collectionLink and collectionTime must also be non-blank, while
			// collectionIntro and remark only need to be present. E.g. an entry with a blank
			// remark is kept, and one with no remark key is skipped.
			for(int i = 0; i < ja.length(); i ++){
				JSONObject item = (JSONObject) ja.get(i);
				if(!item.has("id"))
					continue;
				String id = item.getString("id");
				if(StringUtils.isBlank(id))
					continue;
				if(!item.has("collectionType"))
					continue;
				String collectionType = item.getString("collectionType");
				if(StringUtils.isBlank(collectionType))
					continue;
				if(!item.has("collectionTitle"))
					continue;
				String collectionTitle = item.getString("collectionTitle");
				if(StringUtils.isBlank(collectionTitle))
					continue;
				if(!item.has("collectionIntro"))
					continue;
				item.getString("collectionIntro");
				if(!item.has("collectionId"))
					continue;
				String collectionId = item.getString("collectionId");
				if(StringUtils.isBlank(collectionId))
					continue;
				if(!item.has("collectionLink"))
					continue;
				String collectionLink = item.getString("collectionLink");
				if(StringUtils.isBlank(collectionLink))
					continue;
				if(!item.has("collectionTime"))
					continue;
				String collectionTime = item.getString("collectionTime");
				if(StringUtils.isBlank(collectionTime))
					continue;
				if(!item.has("remark"))
					continue;
				item.getString("remark");
				
				CollectNode node = new CollectNode();
				node.id = id;
				node.collectionType = collectionType;
				node.collectionTitle = collectionTitle;
				node.collectionId = collectionId;
				node.collectionLink = collectionLink;
				node.collectionTime = collectionTime;
				
				// Appended without clearing, so state.items grows across pages.
				state.items.add(node);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}

		if (null != owner.handler) {
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
