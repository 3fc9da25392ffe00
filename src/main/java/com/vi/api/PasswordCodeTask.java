package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class PasswordCodeTask implements Runnable{
	final PasswordCodeRequester o;
	private final String phone;
	
	PasswordCodeTask(PasswordCodeRequester o,
			String phone){
		this.o = o;
		this.phone = phone;
	}
	
	@Override
	public void run() {
		o.api = new ResponseParser();
		JSONObject jo = o.api.parse(phone);
		// 52 tells the handler the request failed, 51 that it succeeded
		if(null == jo || 601 != o.api.statusCode){
			if(o.handler != null)
				o.handler.sendEmptyMessage(52);
			return;
		}
		if(null != o.handler){
			Message m = Message.obtain();
			m.what = 51;
			o.handler.sendMessage(m);
		}
	}
}
