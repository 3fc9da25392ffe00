/*
 * Builds the signed, per-user GET request for one page of the user's collection and hands it, with
 * the handler, to HttpUtil.httpGet. fetchCollectionAsync parses a response body on a new thread
 * via CollectionListTask, which fills a PageState and reports to the same handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.PageState;

public class CollectionRequester {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetUserCollection";
	ResponseParser parser;
	private Context context;
	Handler handler;
	
	public CollectionRequester(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	public void fetchCollectionPage(int curPage, int pageSize){
		StringBuffer buffer = new StringBuffer(baseUrl + path);
		buffer.append("?");
		// A blank token or userId still sends its key with an empty value.
		String token = SignUtil.buildAuthToken(context);
		buffer.append("token=");
		if(!StringUtils.isBlank(token))
			buffer.append(token);
		buffer.append("&");
		String userid = PrefsHelper.getInstance(context).getString("userId");
		buffer.append("userId=");
		if(!StringUtils.isBlank(userid))
			buffer.append(userid);
		// E.g. page 3 of size 10 ends the query with "curPage=3&pageSize=10".
		buffer.append("&").append("curPage=" + curPage);
		buffer.append("&").append("pageSize=" + pageSize);
		HttpUtil.httpGet(context, buffer.toString(), handler, true, true);
	}

	public void fetchCollectionAsync(String body, PageState state) {
		new Thread(new CollectionListTask(this, body, state)).start();
	}
}
