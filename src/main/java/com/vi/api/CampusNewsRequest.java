/*
 * Builds the paged campus-news GET request and hands parsing of the reply to CampusNewsTask on a
 * new thread. The context and handler are package-visible so the task can post results and reach
 * preferences. The task also replaces parser on each load.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.SearchState;

public class CampusNewsRequest {

	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetAllCampusNews";
	
	public void requestCampusNews(int curPage, int pageSize) {
		
		// CampusNewsTask stores this key after each successful page, so the first request sends an
		// empty updateTime= value.
		String updateTime = PrefsHelper.getInstance(context).getString("collegeNewsUpdateTime");
		
		StringBuffer urlBuffer = new StringBuffer(baseUrl + path);
		urlBuffer.append("?");
		urlBuffer.append("curPage=" + curPage);
		urlBuffer.append("&");
		urlBuffer.append("pageSize=" + pageSize);
		urlBuffer.append("&");
		urlBuffer.append("updateTime=");
		if (!StringUtils.isBlank(updateTime)) {
			urlBuffer.append(updateTime);
		}
		
		HttpUtil.httpGet(context, urlBuffer.toString(), handler, true, true);
	}
	
	public void loadCampusNews(String body, SearchState res) {
		Thread t = new Thread(new CampusNewsTask(this, body, res));
		t.start();
	}
	
	/**
	 * instance fields
	 */
	Context context;
	Handler handler;
	ResponseParser parser;
	
	public CampusNewsRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
