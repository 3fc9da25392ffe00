package com.vi.fragment;

import android.os.Handler;
import android.os.Message;

import com.vi.event.EventType;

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
		case EventType.HTTP_SEC:
			fragment.parse(request, (String) msg.obj);
			break;
		case EventType.PARSER_SEC:
			fragment.loaded(request, msg.obj);
			break;
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
		case EventType.PARSER_ERR:
			// Every failure kind ends the same way, keyed by this handler's request.
			fragment.failed(request);
			break;
		default:
			break;
		}
	}
}
