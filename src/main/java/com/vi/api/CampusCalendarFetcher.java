/*
 * Builds a GET request for the campus calendar from the stored school id and sends it through
 * HttpUtil with the caller's handler. It also hands a response body to a CampusCalendarTask on a
 * new thread. The handler and parser fields are package-visible so that task can post to the
 * handler and store its parser here.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;

public class CampusCalendarFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetCampusCalendar";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public CampusCalendarFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void sendRequest()
	{
		// The stored id is sent as-is; whatever getInt returns when nothing is stored is sent
		// too.
		int disSchoolId = PrefsHelper.getInstance(context).getInt("disSchoolId");
		
		// For a stored id of 12, the URL becomes baseUrl followed by
		// app/AppGetCampusCalendar?universityId=12.
		StringBuffer sb = new StringBuffer(baseUrl + path);
		sb.append("?");		
				
		sb.append("universityId="+disSchoolId);		
		
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
    /**
     * Returns at once and starts one new thread per call; the parse result reaches the handler
     * later.
     */
    public void fetchCalendar(String body) { 
    	Thread t = new Thread(new CampusCalendarTask(this, body));
    	t.start();
    }
}
