package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class CodeCheckTask implements Runnable{
	final PasswordResetApi o;
	private final String url;
	CodeCheckTask(PasswordResetApi o,
			String url){
		this.o = o;
		this.url = url;
	}
	
	@Override
	public void run() {
		o.response = new ResponseParser();
		JSONObject jo = o.response.parse(this.url);
		// 52 tells the handler the request failed, 51 that it succeeded
		if(null == jo || (801 != o.response.statusCode && 701 != o.response.statusCode)){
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
