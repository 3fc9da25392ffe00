/*
 * Sends a like for an information item as a GET and parses the reply on a worker thread. addLike
 * appends the token, userId, informationId, likeFlag and informationType to the query and calls
 * HttpUtil.httpGet with the handler. requestInBackground runs LikeInformationTask, which stores
 * its parser in the public parser field.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class LikeInformationApi {
	private Context context;
	Handler handler;
	public ResponseParser parser;
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppAddInformationLike";//点赞	
	

	public LikeInformationApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;
    	
	}
	public void addLike(String informationId,int likeFlag , String informationType){
		
		// A blank token, userId or informationId leaves an empty value. likeFlag is printed as a
		// decimal int, so 1 gives "likeFlag=1". No universityId is sent by this API.
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append(endpoint);
		sb.append("?");
		
		String token=SignUtil.buildAuthToken(context);
		sb.append("token=");
		if (!StringUtils.isBlank(token)) {
			sb.append(token);
		}
		sb.append("&");
		
		String userId=PrefsHelper.getInstance(context).getString("userId");
		sb.append("userId=");
		if (!StringUtils.isBlank(userId)) {
			sb.append(userId);
		}
		sb.append("&");
		
		sb.append("informationId=");
		if (!StringUtils.isBlank(informationId)) {
			sb.append(informationId);
		}
		sb.append("&");
		
		sb.append("likeFlag="+likeFlag);
		sb.append("&");
		
		// informationType is the last key and has no "&" after it.
		sb.append("informationType="+informationType);
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}
	
	public void requestInBackground(String body) {
		Thread request = new Thread(new LikeInformationTask(this, body));
		request.start();
	}

}
