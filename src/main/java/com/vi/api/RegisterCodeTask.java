/*
 * Checks a registration-code response body on a background thread and stores its parser in the
 * owner. It posts PARSER_SEC to the owner's handler only when the body parses with status 601, and
 * PARSER_ERR otherwise; no other content is read.
 */
package com.vi.api;

import android.os.Message;

import com.vi.event.EventType;

import org.json.JSONObject;

class RegisterCodeTask implements Runnable{
	final RegisterCodeRequester owner;
	private final String body;
	
	RegisterCodeTask(RegisterCodeRequester owner,
			String body){
		this.owner = owner;
		this.body = body;
	}
	
	@Override
	public void run() {
		owner.parser = new ResponseParser();
		JSONObject jo = owner.parser.parse(body);
		// 52 tells the handler the request failed, 51 that it succeeded
		if(null == jo || 601 != owner.parser.statusCode){
			if(owner.handler != null)
				owner.handler.sendEmptyMessage(EventType.PARSER_ERR);
			return;
		}
		if(null != owner.handler){
			Message m = Message.obtain();
			m.what = EventType.PARSER_SEC;
			owner.handler.sendMessage(m);
		}
	}
}
