package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class CommentInformationTask implements Runnable {
	private final String url;
	final CommentInformationApi owner;

	CommentInformationTask(CommentInformationApi owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.response = new ResponseParser();
		JSONObject json = owner.response.parse(url);
		if (null == json || (101 != owner.response.statusCode)) {// 请求接口出错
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
