package com.vi.api;

import android.os.Message;

import com.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MaterialPathRunnable implements Runnable {
	final MaterialPathRequest owner;
	private final String path;

	MaterialPathRunnable(final MaterialPathRequest owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		owner.client = new ResponseParser();
		final JSONObject jobj = owner.client.parse(path);
		if (jobj != null && 801 == owner.client.statusCode) {
			try {
				if (!jobj.has("response")) {
					if (owner.handler != null) {
						owner.handler.sendEmptyMessage(52);
					}
				} else {
					final JSONObject response = jobj.getJSONObject("response");
					if (response == null) {
						if (owner.handler != null) {
							owner.handler.sendEmptyMessage(52);
						}
					} else {
						String paths;

						paths = response.getString("materialPathsWeb");

						if (StringUtils.isBlank(paths)) {
							if (owner.handler != null) {
								owner.handler.sendEmptyMessage(52);
							}
						} else {
							if (owner.handler != null) {
								final Message msg = Message.obtain();
								msg.what = 51;
								msg.obj = paths;
								owner.handler.sendMessage(msg);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (owner.handler != null) {
					owner.handler.sendEmptyMessage(52);
				}
			}
		} else {
			if (owner.handler != null) {
				owner.handler.sendEmptyMessage(52);
			}
		}
	}
}
