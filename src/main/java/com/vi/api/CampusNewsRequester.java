/*
 * Builds the paged GET request for local campus news and hands it, with the handler, to
 * HttpUtil.httpGet. The query is scoped by the stored disSchoolId and the stored
 * campusNewsUpdateTime. fetchCampusNewsAsync parses a body on a new thread with
 * LocalCampusNewsTask, which also saves the updateTime that the next request reads here.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.SearchState;

public class CampusNewsRequester {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetLocalCampusNews";
	/**
	 * LocalCampusNewsTask replaces this field on each run.
	 */
	ResponseParser parser;
	/**
	 * Package-visible so LocalCampusNewsTask can reach the preferences through it.
	 */
	Context context;
	Handler handler;
	
	public CampusNewsRequester(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * Sends for example "?universityId=5&curPage=1&pageSize=10&updateTime=". The updateTime value
	 * is the one LocalCampusNewsTask last saved, and it is empty before the first save.
	 */
	public void fetchCampusNews(int curPage, int pageSize){
		int disSchoolId = PrefsHelper.getInstance(context).getInt("disSchoolId");
		String updateTime = PrefsHelper.getInstance(context).getString("campusNewsUpdateTime");
		StringBuffer buffer = new StringBuffer(baseUrl + path);
		buffer.append("?");
		buffer.append("universityId=" + disSchoolId);
		buffer.append("&");
		buffer.append("curPage=" + curPage);
		buffer.append("&");
		buffer.append("pageSize=" + pageSize);
		buffer.append("&");
		buffer.append("updateTime=");
		if(!StringUtils.isBlank(updateTime))
			buffer.append(updateTime);
		HttpUtil.httpGet(context, buffer.toString(), handler, true, true);
	}

	public void fetchCampusNewsAsync(String body, SearchState state) {
		new Thread(new LocalCampusNewsTask(this, body, state)).start();
	}
}
