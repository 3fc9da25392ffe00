/*
 * Sends a list of material ids, together with an auth token, as a POST form through HttpUtil with
 * the caller's handler. It also parses a response body on a new thread with
 * DownloadMaterialPathTask. Both form fields, token and materialId, are always present, and each
 * is sent as an empty string when there is nothing to send.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class DownloadMaterialPathFetcher {
	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetDownloadMaterialPath";
	private Context context;
	Handler handler;
	ResponseParser parser;

	public DownloadMaterialPathFetcher(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * ids must be non-null and must hold only Strings, because each element is cast to String.
	 */
	public void sendRequest(ArrayList ids)
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
				
		String token = SignUtil.buildAuthToken(context);	
		// A blank token is sent as an empty value, so the token field appears in every request.
		if (!StringUtils.isBlank(token))
		{
			nameValuePairs.add(new BasicNameValuePair("token", token));			
		}
		else
			nameValuePairs.add(new BasicNameValuePair("token", ""));
		
		StringBuffer sb = new StringBuffer();
		
		// Blank ids are dropped. For ids "a", blank and "b", the array text is ["a","b"], which
		// becomes the materialId value.
		JSONArray array = new JSONArray();
		for (Iterator iterator = ids.iterator(); iterator.hasNext();) {
			String itemId = (String) iterator.next();
			if (!StringUtils.isBlank(itemId))
				array.put(itemId);
		}
		
		// If the list is empty or every id is blank, materialId is sent as an empty string instead
		// of [].
		if (array.length()!=0)
		{		
			sb.append(array.toString());	
			nameValuePairs.add(new BasicNameValuePair("materialId",sb.toString()));
		}
		else		
			nameValuePairs.add(new BasicNameValuePair("materialId",""));
		
		// The fields travel in the request body rather than in a query string, unlike the campus
		// fetchers.
		HttpUtil.httpPost(context, baseUrl + path, handler, true, true, nameValuePairs);		
	}	
	
    public void fetchPaths(String body) { 
    	Thread t = new Thread(new DownloadMaterialPathTask(this, body));
    	t.start();
    }
}
