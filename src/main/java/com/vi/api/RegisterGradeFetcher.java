/*
 * Sends a parameterless GET for registration grade data through HttpUtil with the caller's
 * handler, and parses a response body on a new thread with RegisterGradeTask.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;

public class RegisterGradeFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/GetRegisterGrade";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public RegisterGradeFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void sendRequest()
	{
		// No school id or token is added, so the URL is simply baseUrl followed by the path.
		StringBuffer sb = new StringBuffer(baseUrl + path);		
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
    /**
     * Starts one new thread per call; the result arrives on the handler as message arguments.
     */
    public void fetchGrade(String body) { 
    	Thread t = new Thread(new RegisterGradeTask(this, body));
    	t.start();
    }
}
