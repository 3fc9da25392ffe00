/*
 * Handler bound to a FragmentMine that ignores every message.
 */
package com.vi.fragment;

import android.os.Handler;
import android.os.Message;

class MineHandler extends Handler{
	final FragmentMine fragment;
	
	MineHandler(FragmentMine _fragment){
		fragment = _fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
}
