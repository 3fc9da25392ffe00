/*
 * Removes materials from the user's book bag by posting a token and a JSON array text of
 * userId–materialId entries, then parses the reply on a worker thread. deleteBookbag builds the
 * entries and calls HttpUtil.httpPost with the handler. requestInBackground runs
 * DeleteBookbagTask, which writes its parser back here.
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

public class DeleteBookbagApi {
	private Context context;
	Handler handler;
	ResponseParser parser;
	private final String baseUrl = ServerUrls.urls[0];
	private final String endpoint = "app/AppDeleteUserBookbag";//删除书包
	

	public DeleteBookbagApi(Context context,Handler handler){		
		 this.context=context;
	     this.handler=handler;
	}
	
	public void deleteBookbag(ArrayList<String>list){
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		String token=SignUtil.buildAuthToken(context);
		if (!StringUtils.isBlank(token)) {
			params.add(new BasicNameValuePair("token", token));
		}else{
			params.add(new BasicNameValuePair("token", ""));
		}
		
		// Unlike the token, userId gets no blank check; it is copied into every entry.
		String userId=PrefsHelper.getInstance(context).getString("userId");
    	
    	// Text built by hand: ids ["a","b"] with userId "u" give
    	// [{"userId":"u","materialId":"a"},{"userId":"u","materialId":"b"}]. Blank ids are
    	// skipped, and an empty list gives "[]".
    	StringBuffer sb=new StringBuffer();
    	sb.append("[");
    	for(int i=0;i<list.size();i++){
    		String materialId=list.get(i);
    		if (!StringUtils.isBlank(materialId)) {
    			sb.append("{");
    			sb.append("\"userId\":");
				sb.append("\"");
				sb.append(userId);
				sb.append("\"");
				sb.append(",");
				
				sb.append("\"materialId\":");
				sb.append("\"");
				sb.append(materialId);
				sb.append("\"");
				sb.append("}");				
				
				// For ["a","","b"], the comma written after "a" is the only one needed, because
				// the blank middle id adds nothing.
				if (i!=list.size()-1) {
					sb.append(",");
				}
			}
    	}
    	// A blank last id leaves a comma after the entry before it.
    	if (sb.charAt(sb.length() - 1) == ',')
    		sb.deleteCharAt(sb.length() - 1);
    	sb.append("]");
    	params.add(new BasicNameValuePair("bookbagList",sb.toString()));
		
		HttpUtil.httpPost(context, baseUrl+endpoint, handler, true, true, params);
	}	
	
	public void requestInBackground(String body) {
		Thread request = new Thread(new DeleteBookbagTask(this, body));
		request.start();
	}

}
