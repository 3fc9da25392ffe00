/*
 * Submits user feedback as a form POST and parses the reply on a worker thread. Unlike the other
 * APIs here, it sends no token: only userId, content, universityId from the "disSchoolId"
 * preference, and feedbackType. requestInBackground runs FeedbackTask against this object's
 * handler and parser fields.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class FeedbackApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl = ServerUrls.urls[0];
	private final String endpoint = "app/AppAddUserFeedback";//反馈
	
	
	public FeedbackApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;    	
	}
	
	public void addFeedback(String content, String feedbackType){
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		
		// A blank userId becomes "" so the key is still sent; content and feedbackType are added
		// as given.
		String userId=PrefsHelper.getInstance(context).getString("userId");
		if (!StringUtils.isBlank(userId)) {
			params.add(new BasicNameValuePair("userId", userId));
			
		}else{
			params.add(new BasicNameValuePair("userId", ""));
		}
		
		params.add(new BasicNameValuePair("content",content ));
		
		int disSchoolId=PrefsHelper.getInstance(context).getInt("disSchoolId");
		params.add(new BasicNameValuePair("universityId", String.valueOf(disSchoolId)));
    	
    	params.add(new BasicNameValuePair("feedbackType",feedbackType ));
		
		HttpUtil.httpPost(context, baseUrl+endpoint, handler, true, true, params);
	}
	
	public void requestInBackground(String body) {
		Thread request = new Thread(new FeedbackTask(this, body));
		request.start();
	}

}
