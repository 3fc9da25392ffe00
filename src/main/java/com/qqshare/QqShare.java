package com.qqshare;

import com.garvolio.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Hands a share to the QQ app (a friend) or to the Qzone app as a text intent: the title as the
 * subject, the summary and the link as the text, the sharing app's name as the title extra.
 */
public class QqShare {
	static final String QQ_PACKAGE = "com.tencent.mobileqq";
	static final String QZONE_PACKAGE = "com.qzone";

	private Activity mActivity;

	public void attach(Activity activity) {
		mActivity = activity;
	}

	public void share(String title, String url, String summary, String appName) {
		send(QQ_PACKAGE, title, url, summary, appName);
	}

	public void shareToQzone(String title, String url, String summary, String appName) {
		send(QZONE_PACKAGE, title, url, summary, appName);
	}

	/**
	 * Summary and link are joined by a newline only when both are present, e.g. "Hi" and "u" give
	 * "Hi\nu"; a link alone gives "u".
	 */
	private void send(String appPackage, String title, String url, String summary, String appName) {
		StringBuilder text = new StringBuilder();
		if (summary != null) {
			text.append(summary);
		}
		if (url != null) {
			text.append(text.length() > 0 ? "\n" : "").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Limiting the intent to one package means that, without that app installed, startActivity
		// throws ActivityNotFoundException, handled in start.
		intent.setPackage(appPackage);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.putExtra(Intent.EXTRA_TITLE, appName);
		// mActivity must have been set through attach before any share.
		start(mActivity, intent);
	}

	/** Starts the share; tells the user when the app that takes it is not installed. */
	public static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.share_app_missing, Toast.LENGTH_SHORT).show();
		}
	}
}
