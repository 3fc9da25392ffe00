/*
 * Adds an item to the user's collection with a GET request built from stored credentials and
 * preferences, and later parses the server reply on a worker thread. addCollection passes the
 * finished URL and the handler to HttpUtil.httpGet. addCollectionInBackground gives a reply body
 * and the affected item to CollectionTask, which reports back through this object's handler and
 * parser fields.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.garvolio.common.SignUtil;
import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.DeleteCollectionResult;

public class CollectionApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppAddInformationCollection";	
	
	

	public CollectionApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;    	
	}
	
	/**
	 * 添加收藏
	 * @param informationId
	 * @param informationType
	 */
	public void addCollection(String informationId,String informationType){
		// Every key is always present: a blank token or userId leaves an empty value, as in
		// "token=&userId=&informationId=...". informationId and informationType are appended as
		// given.
		StringBuffer value = new StringBuffer();
		value.append(baseUrl).append(endpoint);
		value.append("?");
		
		String token=SignUtil.buildAuthToken(context);
		value.append("token=");
		if (!StringUtils.isBlank(token)) {
			value.append(token);
		}
		value.append("&");
		
		String userId=PrefsHelper.getInstance(context).getString("userId");
		value.append("userId=");
		if (!StringUtils.isBlank(userId)) {
			value.append(userId);
		}
		value.append("&");
		
		value.append("informationId="+informationId);
		value.append("&");
		
		// universityId comes from the "disSchoolId" preference, while the POST-based APIs read
		// "schoolId".
		int disSchoolId=PrefsHelper.getInstance(context).getInt("disSchoolId");
		value.append("universityId="+disSchoolId);
		value.append("&");
		
		value.append("informationType="+informationType);
		HttpUtil.httpGet(context, value.toString(), handler, true, true);
	}
	
	/**
	 * Each call starts a new thread; the task sets data.collected only when the reply succeeds.
	 */
	public void addCollectionInBackground(String body, DeleteCollectionResult data) {
		Thread request = new Thread(new CollectionTask(this, body, data));
		request.start();
	}

}
