/*
 * Builds a GET request for one material's detail, carrying an auth token, the stored userId and
 * the given material id. It sends the request through HttpUtil with the caller's handler and
 * parses a response body on a new thread with MaterialDetailTask.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.SearchFilter;

public class MaterialDetailFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetDetailDownloadMaterial";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public MaterialDetailFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void sendRequest(String id)
	{
		String userId = PrefsHelper.getInstance(context).getString("userId");
		
		// With token T, userId 7 and id 42, the URL ends in ?token=T&userId=7&materialId=42. A
		// blank value leaves its name followed only by "=", so all three names are always present.
		StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");		
		String token = SignUtil.buildAuthToken(context);	
		sb.append("token=");
		if (!StringUtils.isBlank(token))
			sb.append(token);
		
		sb.append("&");		
		sb.append("userId=");
		if (!StringUtils.isBlank(userId))
			sb.append(userId);
		
		sb.append("&");		
		sb.append("materialId=");		
		if (!StringUtils.isBlank(id))
			sb.append(id);
		
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
    /**
     * Starts one new thread per call; the handler receives a SearchItemNode in PARSER_SEC or
     * receives PARSER_ERR.
     */
    public void fetchDetail(String body, SearchFilter filter) { 
    	Thread t = new Thread(new MaterialDetailTask(this, body));
    	t.start();
    }
}
