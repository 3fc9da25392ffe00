/*
 * Builds the authenticated GET that asks for a user's collection and like state on one piece of
 * information, and hands the reply to InformationCollectionTask on its own thread. The token comes
 * from SignUtil.buildAuthToken and the user id from the userId preference. The task writes three
 * flags into the DeleteCollectionResult the caller passes.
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

public class InformationCollectionRequest {

	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetInformationCollection";
	
	/**
	 * Every parameter name is always written. A blank token, user id or argument leaves its value
	 * empty, so a missing user id yields userId=& in the query.
	 */
	public void requestCollection(String informationId, String informationType) {
		StringBuffer urlBuffer = new StringBuffer(baseUrl + path);
		urlBuffer.append("?");
		
		String token = SignUtil.buildAuthToken(context);
		urlBuffer.append("token=");
		if (!StringUtils.isBlank(token)) {
			urlBuffer.append(token);
		}
		urlBuffer.append("&");
		
		String userId = PrefsHelper.getInstance(context).getString("userId");
		urlBuffer.append("userId=");
		if (!StringUtils.isBlank(userId)) {
			urlBuffer.append(userId);
		}
		urlBuffer.append("&");
		
		urlBuffer.append("informationId=");
		if (!StringUtils.isBlank(informationId)) {
			urlBuffer.append(informationId);
		}
		urlBuffer.append("&");
		
		urlBuffer.append("informationType=");
		if (!StringUtils.isBlank(informationType)) {
			urlBuffer.append(informationType);
		}
		
		HttpUtil.httpGet(context, urlBuffer.toString(), handler, true, true);
	}
	
	/**
	 * The flags are written into res before 51 is sent.
	 */
	public void loadCollection(String body, DeleteCollectionResult res) {
		Thread t = new Thread(new InformationCollectionTask(this, body, res));
		t.start();
	}
	
	/**
	 * instance fields
	 */
	private Context context;
	/**
	 * Package-visible so InformationCollectionTask can post its outcome here.
	 */
	Handler handler;
	ResponseParser parser;
	
	public InformationCollectionRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
