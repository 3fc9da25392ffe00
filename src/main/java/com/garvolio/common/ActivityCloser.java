/*
 * Lets screens close themselves through a shared broadcast. register subscribes a CloseReceiver
 * that finishes this object's activity. sendCloseBroadcast emits the same action, so each receiver
 * registered this way finishes its own activity.
 */
package com.garvolio.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ActivityCloser {
	
	private Context context;
	/**
	 * Built during field initialization with this object as owner, so the receiver reads the
	 * activity field that the constructor sets afterwards.
	 */
	private BroadcastReceiver receiver = new CloseReceiver(this);
	Activity activity;
	
	public ActivityCloser(Context context, Activity activity)
	{
		this.context = context;
		this.activity = activity;
	}

	public void register()
	{
		IntentFilter f = new IntentFilter();
		f.addAction("cn.com.ralnetra.mua.CLOSE.ACTIVITY");
		context.registerReceiver(receiver, f);
	}
	
	public void sendCloseBroadcast()
	{
		Intent intent = new Intent("cn.com.ralnetra.mua.CLOSE.ACTIVITY");
			
		context.sendBroadcast(intent);
	}
}
