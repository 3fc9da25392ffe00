/*
 * Builds a GET request for campus function links from the stored school id and sends it through
 * HttpUtil with the caller's handler. It also hands a response body, together with a
 * caller-supplied list, to a FunListTask on a new thread.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;

public class CampusFunctionLinkFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetCampusFunctionLink";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public CampusFunctionLinkFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void sendRequest()
	{
		int disSchoolId = PrefsHelper.getInstance(context).getInt("disSchoolId");
		
		// For a stored id of 5, the URL is baseUrl followed by
		// app/AppGetCampusFunctionLink?universityId=5.
		StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");		
				
		sb.append("universityId="+disSchoolId);		
		
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
    /**
     * The list is passed straight to the task, and this method returns before the task runs.
     */
    public void fetchFunctionLinks(String body, ArrayList list) { 
    	Thread t = new Thread(new FunListTask(this, body, list));
    	t.start();
    }
}
