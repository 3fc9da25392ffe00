/*
 * Posts a comment on an information item and parses the reply on a worker thread. addComment
 * collects the token, userId, item id, comment text, school id and item type as form pairs and
 * passes them with the handler to HttpUtil.httpPost. requestInBackground runs
 * CommentInformationTask, which keeps its parser in this object's parser field and reports to
 * handler.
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

public class CommentInformationApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppAddInformationComment";	
	

	public CommentInformationApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;    	
	}
	public void addComment(String informationId,String comments, String informationType){
		// A blank token, userId or informationId is replaced by "", so those keys are never left
		// out of the form.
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
		
		if (!StringUtils.isBlank(informationId)) {
			params.add(new BasicNameValuePair("informationId",informationId));
		}else{
			params.add(new BasicNameValuePair("informationId", ""));
		}
		
		// comments and informationType are added as given, without the blank check that the
		// earlier fields get.
		params.add(new BasicNameValuePair("comment",comments ));
		
		// Uses the "schoolId" preference, while the GET-based collection APIs use "disSchoolId".
		int schoolid=PrefsHelper.getInstance(context).getInt("schoolId");
    	params.add(new BasicNameValuePair("universityId", String.valueOf(schoolid)));
    	
    	params.add(new BasicNameValuePair("informationType",informationType ));
		
		HttpUtil.httpPost(context, baseUrl+endpoint, handler, true, true, params);
	}	
	
	public void requestInBackground(String body) {
		Thread request = new Thread(new CommentInformationTask(this, body));
		request.start();
	}	
}
