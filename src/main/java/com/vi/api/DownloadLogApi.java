/*
 * Records downloaded materials by posting the token, userId, school id and a JSON array of
 * material ids, then parses the reply on a worker thread. addDownloadLog builds the pairs and
 * calls HttpUtil.httpPost with the handler. requestInBackground runs DownloadLogTask, which stores
 * its parser here and reports to handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class DownloadLogApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	 
	private final String baseUrl = ServerUrls.urls[0];
	private final String endpoint = "app/AppAddUserDownloadLog";//添加下载日志接口
	

	public DownloadLogApi(Context context,Handler handler){		
		 this.context=context;
	     this.handler=handler;
	}
	
	public void addDownloadLog(ArrayList<String>list){
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		String token=SignUtil.buildAuthToken(context);
		if (!StringUtils.isBlank(token)) {
			params.add(new BasicNameValuePair("token", token));
		}else{
			params.add(new BasicNameValuePair("token", ""));
		}
		
		String userId=PrefsHelper.getInstance(context).getString("userId");
		if (!StringUtils.isBlank(userId)) {
			params.add(new BasicNameValuePair("userId", userId));
			
		}else{
			params.add(new BasicNameValuePair("userId", ""));
		}
		
		// universityId is taken from the "schoolId" preference as decimal text.
		int schoolid=PrefsHelper.getInstance(context).getInt("schoolId");
    	params.add(new BasicNameValuePair("universityId", String.valueOf(schoolid)));
    	
    	StringBuffer sb=new StringBuffer();
    	
    	// JSONArray does the quoting, and blank ids are dropped: ["m1","","m2"] is sent as
    	// ["m1","m2"].
    	JSONArray jsonArray = new JSONArray();
    	for(String materialId: list){
    		if (!StringUtils.isBlank(materialId)) {
    			jsonArray.put(materialId);
    		}
    	}
    	
    	// When the list is empty or every id is blank, materialId is sent as "" rather than "[]".
    	if (jsonArray.length()!=0) {
    		
    		sb.append(jsonArray.toString());
    		params.add(new BasicNameValuePair("materialId",sb.toString()));
		} else {
			params.add(new BasicNameValuePair("materialId", ""));
		}
		
		HttpUtil.httpPost(context, baseUrl+endpoint, handler, true, true, params);
	}	
	
	public void requestInBackground(String body) {
		Thread request = new Thread(new DownloadLogTask(this, body));
		request.start();
	}
}
