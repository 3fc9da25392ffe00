/*
 * Shows a toast centred on screen; a null Context skips it, and duration goes straight to
 * Toast.makeText.
 */
package com.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	public static void show(Context context, String msg, int duration) {
		if (context != null) {
			Toast toast = Toast.makeText(context, msg, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
