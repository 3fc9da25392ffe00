package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class BaseApiTask implements Runnable {
	private final String url;
	final BookbagAddRequest owner;
	
	BaseApiTask(BookbagAddRequest owner, String url) {
		this.owner = owner;
		this.url = url;
	}
	@Override
	public void run() {
		owner.http = new ResponseParser();
		JSONObject json = owner.http.parse(url);
		if (null == json || (101 != owner.http.statusCode && 103 != owner.http.statusCode )) {//请求接口出错
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(52);
			}

			return;
		}

		if (owner.handler != null) {
			Message m = Message.obtain();
			m.what = 51;
			owner.handler.sendMessage(m);
		}
	}
}
