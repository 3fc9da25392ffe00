/*
 * Builds the paged GET for the comments on one piece of information and parses the reply on a new
 * InformationCommentTask thread. The caller supplies the paging position and the updateTime it
 * wants. InformationCommentTask writes the paging head back into the DeleteCollectionResult, where
 * updateTime arrives with its spaces removed and can be passed to the next call.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.node.DeleteCollectionResult;

public class InformationCommentRequest {

	private final String baseUrl = ServerUrls.urls[0];
	private final String path = "app/AppGetInformationComment";
	
	/**
	 * Parameters appear in the order informationId, informationType, curPage, pageSize,
	 * updateTime. Blank strings leave their value empty. The ints are written in decimal, so
	 * curPage 2 and pageSize 20 give curPage=2&pageSize=20.
	 */
	public void requestComments(String informationId, String informationType, int curPage, int pageSize, String updateTime) {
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
		urlBuffer.append("&");
		
		// curPage
		urlBuffer.append("curPage=" + curPage);
		urlBuffer.append("&");
		
		// pageSize
		urlBuffer.append("pageSize=" + pageSize);
		urlBuffer.append("&");
		
		// updateTime
		urlBuffer.append("updateTime=");
		if (!StringUtils.isBlank(updateTime)) {
			urlBuffer.append(updateTime);
		}
				
		HttpUtil.httpGet(context, urlBuffer.toString(), handler, true, true);
	}
	
	/**
	 * Comments are appended to res.comments.
	 */
	public void loadComments(String body, DeleteCollectionResult res) {
		Thread t = new Thread(new InformationCommentTask(this, body, res));
		t.start();
	}
	
	/**
	 * instance fields
	 */
	private Context context;
	Handler handler;
	ResponseParser parser;
	
	public InformationCommentRequest(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
}
