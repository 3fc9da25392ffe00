/*
 * Builds the GET request for campus info under a parent value and hands it, with the handler, to
 * HttpUtil.httpGet. fetchCampusInfoAsync parses a body on a new thread through AcademyListTask.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;

public class CampusInfoRequester {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetCampusInfoByParent";
	ResponseParser parser;
	private Context context;
	Handler handler;
	
	public CampusInfoRequester(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void fetchCampusInfo(String parent){
		StringBuffer buffer = new StringBuffer(baseUrl + path);
		buffer.append("?");
		buffer.append("type=2");
		buffer.append("&");
		// parent is appended exactly as given, so a null value becomes "parent=null".
		buffer.append("parent=" + parent);
		HttpUtil.httpGet(context, buffer.toString(), handler, true, true);
	}

	public void fetchCampusInfoAsync(String body) {
		new Thread(new AcademyListTask(this, body)).start();
	}
}
