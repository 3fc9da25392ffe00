package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class DeleteBookbagTask implements Runnable{
	private final String url;
	final DeleteBookbagApi owner;
	
	DeleteBookbagTask(DeleteBookbagApi owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		ResponseParser parser = new ResponseParser();
		owner.response = parser;
		JSONObject json = parser.parse(url);
		if (null == json || (301 !=parser.statusCode)) {//请求接口出错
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
