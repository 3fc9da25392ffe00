/*
 * Reports that an item was read with a GET carrying universityId, readingId and readingType. The
 * reply is then parsed on a worker thread by ReadingCounterTask, which uses this object's handler
 * and parser fields.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import com.utils.HttpUtil;
import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;

public class ReadingCounterApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/AppUpdateReadingCounter";	
	
	

	public ReadingCounterApi(Context context,Handler handler) {
		this.context=context;
    	this.handler=handler;    	
	}
	
	/**
	 * 更新资讯阅读信息
	 * @param readingId
	 */
	public void updateReadingCounter(String readingId,String readingType,int newTypeSub){
		int disSchoolId=PrefsHelper.getInstance(context).getInt("disSchoolId");
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append(endpoint);
		sb.append("?");
		// Only readingType "campusNews" with newTypeSub 2 sends universityId=0. "campusNews" with
		// 1, or any other type, sends the stored disSchoolId, for example universityId=15.
		if ("campusNews".equals(readingType) && 2==newTypeSub) {
			sb.append("universityId=0");//当类型为campusNews且栏目为2时，universityId值为0
		}else{
			sb.append("universityId="+disSchoolId);
		}
		
		sb.append("&");
		// readingId is appended as given, while a blank readingType leaves "readingType=" with an
		// empty value.
		sb.append("readingId="+readingId);
		sb.append("&");
		
		sb.append("readingType=");
		if (!StringUtils.isBlank(readingType)) {
			sb.append(readingType);
		}
		HttpUtil.httpGet(context, sb.toString(), handler, true, true);
	}	
	public void requestInBackground(String body) {
		Thread request = new Thread(new ReadingCounterTask(this, body));
		request.start();
	}

}
