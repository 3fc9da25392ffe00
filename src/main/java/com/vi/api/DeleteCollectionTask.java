package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

import com.vi.node.DeleteCollectionResult;

class DeleteCollectionTask implements Runnable {
	private final String url;
	final DeleteCollectionApi owner;
	private final DeleteCollectionResult item;

	DeleteCollectionTask(DeleteCollectionApi owner, String url, DeleteCollectionResult data) {
		this.owner = owner;
		this.url = url;
		this.item = data;
	}

	@Override
	public void run() {
		owner.response = new ResponseParser();
		JSONObject json = owner.response.parse(url);
		if (null == json || (301 != owner.response.statusCode)) {//请求接口出错
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(52);
			}
			return;
		}
		
		if (item != null) {
			item.collected = false;
		}		

		if (owner.handler != null) {
			Message m = Message.obtain();
			m.what = 51;
			owner.handler.sendMessage(m);
		}
	}
}
