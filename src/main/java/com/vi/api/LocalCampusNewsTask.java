/*
 * Parses one page of local campus news on a background thread. It checks the status, requires five
 * head keys and contentList, copies the head values into the caller's SearchState, and saves the
 * server's updateTime for the next CampusNewsRequester request. It then appends each complete news
 * item to state.results. It posts PARSER_SEC to the owner's handler, or PARSER_ERR at the first
 * failed check or JSONException.
 */
package com.vi.api;

import android.os.Message;

import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CampusNewsItem;
import com.vi.node.SearchState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LocalCampusNewsTask implements Runnable{
	/**
	 * Supplies the handler and the context used for preferences, and receives this run's parser.
	 */
	final CampusNewsRequester owner;
	private final String body;
	private final SearchState state;
	LocalCampusNewsTask(CampusNewsRequester owner,
			String body, SearchState state){
		this.owner = owner;
		this.body = body;
		this.state = state;
	}
	
	@Override
	public void run() {
		// Each run replaces owner.parser, so after overlapping runs it holds the one assigned
		// last.
		owner.parser = new ResponseParser();
		JSONObject jo = owner.parser.parse(body);
		// 52 tells the handler the request failed, 51 that it succeeded
		if(null == jo || (801 != owner.parser.statusCode && 701 != owner.parser.statusCode)){
			if(owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		try{
			if(!jo.has("response")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONObject response = jo.getJSONObject("response");
			if(response == null){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			if(!response.has("head")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONObject head = response.getJSONObject("head");
			// hasMoreNews, hasNews, curPage, pageSize and updateTime must all be in head. The
			// first missing one aborts with PARSER_ERR, and nothing is written to state or
			// preferences.
			if(!head.has("hasMoreNews")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			boolean hasMoreNews = head.getBoolean("hasMoreNews");
			if(!head.has("hasNews")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			boolean hasNews = head.getBoolean("hasNews");
			if(!head.has("curPage")){
				if(owner.handler != null)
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
			if(!head.has("updateTime")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			String updateTime = head.getString("updateTime");
			
			if(!response.has("contentList")){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			JSONArray ja = response.getJSONArray("contentList");
			if(null == ja){
				if(owner.handler != null)
					owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
				return;
			}
			
			
			// These writes and the saved updateTime happen before any item is read, so a later
			// JSONException still leaves them changed.
			state.start = curPage;
			state.count = pageSize;
			state.query = updateTime;
			state.loading = hasMoreNews;
			state.finished = hasNews;
			
			// Spaces are removed before saving, and CampusNewsRequester appends the saved value to
			// its query as is. E.g. "12 30" is stored as "1230".
			PrefsHelper.getInstance(owner.context).putString("campusNewsUpdateTime", updateTime.replace(" ", ""));
			
			// An item is kept only when all eight fields are present and non-blank. E.g. one with
			// an empty newsPicture is skipped while the rest of the page is still read.
			for(int i = 0; i < ja.length(); i ++){
				JSONObject item = (JSONObject) ja.get(i);
				if(!item.has("id"))
					continue;
				String id = item.getString("id");
				if(StringUtils.isBlank(id))
					continue;
				if(!item.has("newsTime"))
					continue;
				String newsTime = item.getString("newsTime");
				if(StringUtils.isBlank(newsTime))
					continue;
				if(!item.has("newsFrom"))
					continue;
				String newsFrom = item.getString("newsFrom");
				if(StringUtils.isBlank(newsFrom))
					continue;
				if(!item.has("newsPicture"))
					continue;
				String newsPicture = item.getString("newsPicture");
				if(StringUtils.isBlank(newsPicture))
					continue;
				if(!item.has("newsContent"))
					continue;
				String newsContent = item.getString("newsContent");
				if(StringUtils.isBlank(newsContent))
					continue;
				if(!item.has("newsType"))
					continue;
				String newsType = item.getString("newsType");
				if(StringUtils.isBlank(newsType))
					continue;
				if(!item.has("newsUrl"))
					continue;
				String newsUrl = item.getString("newsUrl");
				if(StringUtils.isBlank(newsUrl))
					continue;
				if(!item.has("newsTitle"))
					continue;
				String newsTitle = item.getString("newsTitle");
				if(StringUtils.isBlank(newsTitle))
					continue;
				
				CampusNewsItem campusNewsItem = new CampusNewsItem();
				campusNewsItem.id = id;
				campusNewsItem.newsTime = newsTime;
				campusNewsItem.newsFrom = newsFrom;
				campusNewsItem.newsPicture = newsPicture;
				campusNewsItem.newsContent = newsContent;
				campusNewsItem.newsType = newsType;
				campusNewsItem.newsUrl = newsUrl;
				campusNewsItem.newsTitle = newsTitle;
				
				// Appended without clearing, so results from earlier pages remain.
				state.results.add(campusNewsItem);
			}
		}catch(JSONException e){
			e.printStackTrace();
			if(owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		
		if(null != owner.handler){
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
