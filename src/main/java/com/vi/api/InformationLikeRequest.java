/*
 * Builds the GET for the like and unlike counts of one piece of information and parses the reply
 * on a new InformationLikeTask thread. The query carries only informationId and informationType,
 * and a blank value leaves its parameter empty. InformationLikeTask stores the two counts in the
 * DeleteCollectionResult the caller passes to loadLike.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.DeleteCollectionResult;

public class InformationLikeRequest {

	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetInformationLike";
	
	public void requestLike(String informationId, String informationType) {
		StringBuffer urlBuffer = new StringBuffer(baseUrl + path);
		urlBuffer.append("?");
		
		// informationId
		urlBuffer.append("informationId=");
		if (!StringUtils.isBlank(informationId)) {
			urlBuffer.append(informationId);
		}
		urlBuffer.append("&");
		
		// informationType
		urlBuffer.append("informationType=");
		if (!StringUtils.isBlank(informationType)) {
			urlBuffer.append(informationType);
		}
		
		HttpUtil.httpGet(context, urlBuffer.toString(), handler, true, true);
	}
	
	/**
	 * Counts are written into res before 51 is sent.
	 */
	public void loadLike(String body, DeleteCollectionResult res) {
		Thread t = new Thread(new InformationLikeTask(this, body, res));
		t.start();
	}
	
	/**
	 * instance fields
	 */
	private Context context;
	/**
	 * Package-visible so InformationLikeTask can post its outcome here.
	 */
	Handler handler;
	ResponseParser parser;
	
	public InformationLikeRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
