package com.vi.api;

import android.os.Message;

import org.json.JSONObject;

class RegisterRunnable implements Runnable {
	final RegisterRequest owner;
	private final String path;

	RegisterRunnable(final RegisterRequest owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.client = new ResponseParser();
		final JSONObject jobj = owner.client.parse(path);
		if (jobj != null
				&& (801 == owner.client.statusCode || 701 == owner.client.statusCode)) {
			if (owner.handler != null) {
				final Message msg = Message.obtain();
				msg.what = 51;
				owner.handler.sendMessage(msg);
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(52);
			}
		}
	}
}
