/*
 * Receiver owned by an ActivityCloser; on the close action it finishes the activity the owner
 * holds, reading the owner's package-visible field directly.
 */
package com.garvolio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.CrashHandler;

class CloseReceiver extends BroadcastReceiver {
	
	final ActivityCloser owner;
	
	CloseReceiver(ActivityCloser owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CrashHandler.getInstance(context);
		String action = intent.getAction();
		// The action string must match the one ActivityCloser registers and sends, or this branch
		// never runs.
		if(action.equals("cn.com.ralnetra.mua.CLOSE.ACTIVITY"))
		{
			owner.activity.finish();
		}
	}

}
