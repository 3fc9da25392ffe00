/*
 * Parses one page of campus news on a worker thread, fills the caller's SearchState and signals
 * the outcome through the CampusNewsRequest handler. Status 801 or 701 is accepted. response.head
 * must hold curPage, pageSize, hasMoreNews, hasNews and updateTime, and response.contentList must
 * be present. The paging values go into the SearchState, and the update time is saved to
 * preferences for the next requestCampusNews call. PARSER_SEC carries no payload, so the handler
 * reads the SearchState it passed to loadCampusNews.
 */
package com.vi.api;

import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.vi.event.EventType;
import com.vi.node.CampusNewsItem;
import com.vi.node.SearchState;

class CampusNewsTask implements Runnable {

	final CampusNewsRequest request;
	private final String body;
	private final SearchState result;
	
	CampusNewsTask(CampusNewsRequest request, String body, SearchState result) {
		this.request = request;
		this.body = body;
		this.result = result;
	}
	
	@Override
	public void run() {
		ResponseParser parser = new ResponseParser();
		request.parser = parser;
		JSONObject json = parser.parse(body);
		// Either 801 or 701 passes. Any other code, or a null json from a body that is not JSON or
		// lacks response_header, yields PARSER_ERR.
		if (json == null || (801 != parser.statusCode && 701 != parser.statusCode)) {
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
			
			if (!response.has("head")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			JSONObject head = response.getJSONObject("head");
			if (!head.has("curPage")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			int curPage = head.getInt("curPage");
			// pageSize is only checked for presence here; it is read further down, after the two
			// boolean flags.
			if (!head.has("pageSize")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			if (!head.has("hasMoreNews")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			boolean hasMoreNews = head.getBoolean("hasMoreNews");
			
			if (!head.has("hasNews")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			boolean hasNews = head.getBoolean("hasNews");
			
			int pageSize = head.getInt("pageSize");
			if (!head.has("updateTime")) {
				if (request.handler != null) {
					request.handler.sendEmptyMessage(EventType.PARSER_ERR);
				}
				return;
			}
			
			String updateTime = head.getString("updateTime");
			
			// A reply without contentList falls through to the PARSER_ERR below, even when the
			// head is valid.
			if (response.has("contentList")) {
				JSONArray contentList = response.getJSONArray("contentList");
				if (contentList == null) {
					if (request.handler != null) {
						request.handler.sendEmptyMessage(EventType.PARSER_ERR);
					}
					return;
				}
				
				// These fields are written before the item loop. A JSONException on a later
				// element therefore leaves the paging state updated and some items added, while
				// PARSER_ERR is reported.
				result.start = curPage;
				result.count = pageSize;
				result.query = updateTime;
				// The field names are used as they stand: hasMoreNews goes into loading and
				// hasNews into finished. result.query keeps updateTime with its spaces, while the
				// saved preference has them stripped.
				result.loading = hasMoreNews;
				result.finished = hasNews;
				
				// save the new update time
				PrefsHelper.getInstance(request.context).putString("collegeNewsUpdateTime", updateTime.replace(" ", ""));
				
				// Each entry needs all eight fields present and non-blank. One missing or blank
				// field drops only that entry.
				for (int i = 0; i < contentList.length(); ++i) {
					JSONObject news = (JSONObject)contentList.get(i);
					if (!news.has("id")) {
						continue;
					}
					
					String id = news.getString("id");
					if (StringUtils.isBlank(id)) {
						continue;
					}
					
					if (!news.has("newsTime")) {
						continue;
					}
					
					String time = news.getString("newsTime");
					if (StringUtils.isBlank(time)) {
						continue;
					}
					
					if (!news.has("newsFrom")) {
						continue;
					}
					
					String from = news.getString("newsFrom");
					if (StringUtils.isBlank(from)) {
						continue;
					}
					
					if (!news.has("newsPicture")) {
						continue;
					}
					
					String picture = news.getString("newsPicture");
					if (StringUtils.isBlank(picture)) {
						continue;
					}
			
					if (!news.has("newsContent")) {
						continue;
					}
					
					String content = news.getString("newsContent");
					if (StringUtils.isBlank(content)) {
						continue;
					}
					
					if (!news.has("newsType")) {
						continue;
					}
					
					String type = news.getString("newsType");
					if (StringUtils.isBlank(type)) {
						continue;
					}
					
					if (!news.has("newsUrl")) {
						continue;
					}
					
					String newsUrl = news.getString("newsUrl");
					if (StringUtils.isBlank(newsUrl)) {
						continue;
					}
					
					if (!news.has("newsTitle")) {
						continue;
					}
					
					String title = news.getString("newsTitle");
					if (StringUtils.isBlank(title)) {
						continue;
					}
					
					// Items are appended to results, which is not cleared here, so loading several
					// pages into one SearchState accumulates them.
					CampusNewsItem item = new CampusNewsItem();
					item.id = id;
					item.newsTime = time;
					item.newsFrom = from;
					item.newsPicture = picture;
					item.newsContent = content;
					item.newsType = type;
					item.newsUrl = newsUrl;
					item.newsTitle = title;
					
					// add item
					result.results.add(item);
				}
				
				// Success is sent even if every entry was skipped, so an empty page is not an
				// error.
				if (request.handler != null) {
					Message msg = Message.obtain();
					msg.what = EventType.PARSER_SEC;
					request.handler.sendMessage(msg);
				}
				return;
			}
			
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (request.handler != null) {
				request.handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
		}
	}
}
