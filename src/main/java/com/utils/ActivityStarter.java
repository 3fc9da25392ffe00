package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityStarter {

	/**
	 * 启动一个activity
	 * 
	 * @param activity
	 * @param c
	 */
	public static void startActivity(Context activity, Class c) {
		startActivityWithExtras(activity, c, null);
	}

	/**
	 * 启动一个activity，并且传入extras
	 * 
	 * @param activity
	 * @param c
	 * @param bundle
	 */
	public static void startActivityWithExtras(Context activity, Class c,
			Bundle bundle) {
		Intent intent = new Intent(activity, c);
		// Empty bundles are not attached, so the target sees no extras rather than an empty set.
		if (bundle != null && !bundle.isEmpty()) {
			intent.putExtras(bundle);
		}
		// A non-activity context here may need FLAG_ACTIVITY_NEW_TASK, which is not set.
		activity.startActivity(intent);
	}

	/**
	 * 启动一个activity，并且传入extras
	 * 
	 * @param activity
	 * @param c
	 * @param bundle
	 * @param requestCode
	 */
	public static void startActivityForResult(Activity activity, Class c,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, c);
		if (bundle != null && !bundle.isEmpty()) {
			intent.putExtras(bundle);
		}
		// The result arrives in the given activity's onActivityResult with this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}

}
