package com.wxshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.qqshare.QqShare;

/**
 * Hands a share to the WeChat app, to a friend or to the timeline, as a text intent: the title as
 * the subject, the summary and the link as the text.
 */
public class WeChatShare {
	static final String WECHAT_PACKAGE = "com.tencent.mm";
	static final String FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	private Activity mActivity;

	/**
	 * share starts its intent from this activity, so attach must run first.
	 */
	public void attach(Activity activity) {
		mActivity = activity;
	}

	public void share(String title, String summary, String url, boolean toTimeline) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// An explicit component skips the chooser and sends the text straight to that WeChat
		// screen.
		intent.setComponent(new ComponentName(WECHAT_PACKAGE, toTimeline ? TIMELINE_UI : FRIEND_UI));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Without a summary the text is the link alone. With summary "A" and url "u" it is "A\nu".
		intent.putExtra(Intent.EXTRA_TEXT, summary == null ? url : summary + "\n" + url);
		QqShare.start(mActivity, intent);
	}
}
