/*
 * Submits a comment with a star rating as a form POST and parses the reply on a worker thread.
 * addCommentAndStar gathers the token, userId, material id, comment, stored school id and rating
 * into name–value pairs and passes them with the handler to HttpUtil.httpPost. requestInBackground
 * runs CommentAndStarTask, which stores its parser on this object and reports through handler.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class CommentAndStarApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppAddInformationCommentAndStar";	
	

	public CommentAndStarApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;    	
	}
	public void addCommentAndStar(String materialId,String comment, String starLeave){
		// A blank token, userId or materialId becomes an empty string, so each of those keys is
		// always sent. comment and starLeave are added unchanged.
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
		
		if (!StringUtils.isBlank(materialId)) {
			params.add(new BasicNameValuePair("materialId",materialId));
		}else{
			params.add(new BasicNameValuePair("materialId", ""));
		}
		
		params.add(new BasicNameValuePair("comment", comment));
		
		// universityId is the int "schoolId" preference written as text, so 12 becomes "12".
		int schoolid=PrefsHelper.getInstance(context).getInt("schoolId");
    	params.add(new BasicNameValuePair("universityId", String.valueOf(schoolid)));
    	
    	params.add(new BasicNameValuePair("starLeave", starLeave));
		
		HttpUtil.httpPost(context, baseUrl+endpoint, handler, true, true, params);
	}	
	
	/**
	 * Each call starts its own thread, and each run replaces the shared parser field.
	 */
	public void requestInBackground(String body) {
		Thread request = new Thread(new CommentAndStarTask(this, body));
		request.start();
	}	
}
