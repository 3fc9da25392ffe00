/*
 * Uploads a head image and stores the returned image address. uploadPhoto starts PhotoUploadTask
 * on a new thread to send the file. requestPhotoUpload parses a reply body, requires status 801,
 * reads response.photo, saves it under the "headurl" preference and sends PARSER_SEC to the
 * handler. context, handler and baseUrl are package-visible so the task can read them.
 */
package com.vi.api;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.utils.PrefsHelper;
import com.utils.ServerUrls;
import com.utils.StringUtils;
import com.vi.event.EventType;

public class PhotoUploadApi {
	Context context;
	Handler handler;
	public ResponseParser parser;
	
	 final String baseUrl =ServerUrls.urls[0];
	private final String endpoint = "app/UploadPhoto";//上传头像
	

	public PhotoUploadApi(Context context, Handler handler) {
		super();
		this.context = context;		
		this.handler = handler;
	}
	
	public void uploadPhoto(File file){
		Thread t=new Thread(new PhotoUploadTask(this, file));
		t.start();
	}
	
	/**
	 * Each failed check sends PARSER_ERR and returns, so a non-null handler gets at most one
	 * message per call. The checks are: status other than 801, no "response" key, no "photo" key,
	 * a blank photo, or a JSONException.
	 */
	public void requestPhotoUpload(String body){
		this.parser = new ResponseParser();
		JSONObject json = this.parser.parse(body);
		if (null == json || (801 != this.parser.statusCode)) {			
			if (handler != null) {
				handler.sendEmptyMessage(EventType.PARSER_ERR);
			}
			return;
		}
		JSONObject photoJson;
		try {
			if(!json.has("response")){
				if (handler != null) {
					handler.sendEmptyMessage(EventType.PARSER_ERR);//error
				}
				return;
			}
			// getJSONObject throws JSONException when the value is not an object, and that
			// exception reaches the catch below.
			photoJson=json.getJSONObject("response");
			if (null==photoJson) {
				if (handler != null) {
					handler.sendEmptyMessage(EventType.PARSER_ERR);//error
				}
				return;
			}
			
			if (!photoJson.has("photo")) {
				if (handler != null) {
					handler.sendEmptyMessage(EventType.PARSER_ERR);//error
				}
				return;
			}
			
			// The value must be non-blank before it replaces the stored address.
			String bigphoto=photoJson.getString("photo");
			if (StringUtils.isBlank(bigphoto)) {
				if (handler != null) {
					handler.sendEmptyMessage(EventType.PARSER_ERR);//error
				}
				return;
			}
			//保存头像地址			
			PrefsHelper.getInstance(context).putString("headurl", bigphoto);
			
			if (handler != null) { 
				handler.sendEmptyMessage(EventType.PARSER_SEC); // success
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			if (handler != null) {
				handler.sendEmptyMessage(EventType.PARSER_ERR);//error
			}			
		}
	}
}
