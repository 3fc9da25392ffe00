/*
 * Sends a photo file as a multipart POST and passes the raw reply text to the owner's handler. run
 * builds the form parts, executes the request with a client created for this call, logs the
 * request and reply, and shuts down that client's connection manager. On success it sends HTTP_SEC
 * with the body in obj. On a caught error, when a handler is present, it sends HTTP_ERR and stops.
 */
package com.vi.api;

import android.os.Message;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.garvolio.common.SignUtil;
import com.utils.Logger;
import com.utils.PrefsHelper;
import com.vi.event.EventType;

class PhotoUploadTask implements Runnable{
	private final File file;
	final PhotoUploadApi owner;
	
	PhotoUploadTask(PhotoUploadApi owner, File file) {
		this.owner=owner;
		this.file=file;
	}

	@Override
	public void run() {
		String response=null;
		MultipartEntity entity=new MultipartEntity();
		HttpClient client=new DefaultHttpClient();
		// The path is written out here rather than read from the owner's private endpoint field.
		// The request asks for a JSON reply.
		HttpPost post=new HttpPost(owner.baseUrl+"app/UploadPhoto");
		post.setHeader("accept", "application/json");
		
		try {
			// Three parts are sent: userId and token as UTF-8 text bodies, and the file under
			// "photo".
			String token=SignUtil.buildAuthToken(owner.context);
			String userid=PrefsHelper.getInstance(owner.context).getString("userId");
			entity.addPart("userId", new StringBody(userid,Charset.forName("utf-8")));
			entity.addPart("token", new StringBody(token,Charset.forName("utf-8")));
			entity.addPart("photo", new FileBody(file));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.HTTP_ERR);
				return;
			}
		}
		
		Logger.log("http", "REQ-UpHeadimg:"+entity.toString());
		post.setEntity(entity);
		// The finally block runs even after the early return in the catch, so the connection
		// manager is shut down on every path out of this block.
		try {
			HttpResponse resp=client.execute(post);			
			HttpEntity he=resp.getEntity();
			response=EntityUtils.toString(he);
			Logger.log("http", "RSP:"+response);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("http", "RSP:Exception="+e);
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(EventType.HTTP_ERR);
				return;
			}		
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		// m.obj carries the unparsed reply body as a String.
		if (owner.handler != null) {
			Message m=Message.obtain();
			m.what=EventType.HTTP_SEC;
			m.obj=response;
			owner.handler.sendMessage(m);
		}
		
	}
}
