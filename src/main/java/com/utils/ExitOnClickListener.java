/*
 * Dialog button listener that clears its CrashLogWriter's running flag and then ends the process
 * with status 0.
 */
package com.utils;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
	
	final CrashLogWriter owner;

	ExitOnClickListener(CrashLogWriter owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.running = false;
		System.exit(0);
	}
}
