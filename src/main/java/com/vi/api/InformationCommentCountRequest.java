/*
 * Builds the GET that asks for the comment count of one piece of information and parses the reply
 * on a new InformationCommentCountTask thread. No token or user id is sent; only informationId and
 * informationType go into the query. The count returns to handler in the message itself.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class InformationCommentCountRequest {

	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppCountInformationComment";
	
	/**
	 * A blank argument still writes its parameter name, so two blank arguments give
	 * informationId=&informationType=.
	 */
	public void requestCommentCount(String informationId, String informationType) {
		StringBuffer urlBuffer = new StringBuffer(baseUrl + path);
		urlBuffer.append("?");
		urlBuffer.append("informationId=");
		if (!StringUtils.isBlank(informationId)) {
			urlBuffer.append(informationId);
		}
		urlBuffer.append("&");
		urlBuffer.append("informationType=");
		if (!StringUtils.isBlank(informationType)) {
			urlBuffer.append(informationType);
		}
		
		HttpUtil.httpGet(context, urlBuffer.toString(), handler, true, true);
	}
	
	/**
	 * The body is the response text passed to ResponseParser.
	 */
	public void loadCommentCount(String body) {
		Thread t = new Thread(new InformationCommentCountTask(this, body));
		t.start();
	}
	
	/**
	 * instance fields
	 */
	private Context context;
	Handler handler;
	ResponseParser parser;
	
	public InformationCommentCountRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
