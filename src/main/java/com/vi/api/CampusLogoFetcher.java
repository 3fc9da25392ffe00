/*
 * Builds a GET request for the campus logo from the stored school id and sends it through HttpUtil
 * with the caller's handler. It also parses a response body on a new thread with CampusLogoTask.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;

public class CampusLogoFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetCampusLogo";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public CampusLogoFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void sendRequest()
	{
		int disSchoolId = PrefsHelper.getInstance(context).getInt("disSchoolId");
		
		// For a stored id of 9, the URL is baseUrl followed by
		// app/AppGetCampusLogo?universityId=9.
		StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");		
				
		sb.append("universityId="+disSchoolId);		
		
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
    /**
     * Starts one new thread per call; the handler receives PARSER_SEC or PARSER_ERR from the task.
     */
    public void fetchLogo(String body) { 
    	Thread t = new Thread(new CampusLogoTask(this, body));
    	t.start();
    }
}
