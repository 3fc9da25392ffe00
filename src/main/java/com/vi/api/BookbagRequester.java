/*
 * Builds the signed, per-user GET request for one page of the book bag and hands it, with the
 * caller's handler, to HttpUtil.httpGet. A response body given to fetchBookbagAsync is parsed on a
 * new thread by BookbagTask, which fills a PagedResult and reports to the same handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.PagedResult;

public class BookbagRequester {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetUserBookbag";
	/**
	 * Each BookbagTask run stores its parser here, so the field holds the parser assigned last.
	 */
	ResponseParser parser;
	private Context context;
	Handler handler;
	
	public BookbagRequester(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void fetchBookbagPage(int curPage, int pageSize){
		StringBuffer buffer = new StringBuffer(baseUrl + path);
		buffer.append("?");
		// A blank token still sends "token=" with no value, and userId below works the same way,
		// so both keys are always in the query.
		String token = SignUtil.buildAuthToken(context);
		buffer.append("token=");
		if(!StringUtils.isBlank(token))
			buffer.append(token);
		buffer.append("&");
		String userid = PrefsHelper.getInstance(context).getString("userId");
		buffer.append("userId=");
		if(!StringUtils.isBlank(userid))
			buffer.append(userid);
		// E.g. fetchBookbagPage(2, 20) ends the query with "curPage=2&pageSize=20&".
		buffer.append("&").append("curPage=" + curPage);
		buffer.append("&").append("pageSize=" + pageSize);
		buffer.append("&");
		HttpUtil.httpGet(context, buffer.toString(), handler, true, true);
	}

	public void fetchBookbagAsync(String body, PagedResult result){
		new Thread(new BookbagTask(this, body, result)).start();
	}
}
