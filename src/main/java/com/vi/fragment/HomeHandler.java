package com.vi.fragment;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the replies of one home request: 2 carries the body to parse, 51 the parsed answer,
 * and 1, 3 and 52 are failures.
 */
class HomeHandler extends Handler {
	final FragmentHome fragment;
	final int request;

	HomeHandler(FragmentHome fragment, int request) {
		this.fragment = fragment;
		this.request = request;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			fragment.parse(request, (String) msg.obj);
			break;
		case 51:
			fragment.loaded(request, msg.obj);
			break;
		case 1:
		case 3:
		case 52:
			fragment.failed(request);
			break;
		default:
			break;
		}
	}
}
