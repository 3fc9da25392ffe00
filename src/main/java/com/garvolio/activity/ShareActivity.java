/*
 * Share picker that passes a title, link and summary from its intent to WeChat or QQ. Both share
 * helpers are attached to this activity in onCreate, before any button can use them. Each share
 * button calls one helper and then finishes, so the picker closes right after handing off; the
 * close button just finishes.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qqshare.QqShare;
import com.wxshare.WeChatShare;
import com.utils.CrashHandler;
import com.utils.MuaApplication;

// 分享
public class ShareActivity extends Activity implements View.OnClickListener {

	private Context mContext;
	/**
	 * Built with the activity, but only usable after attach(this) runs in onCreate.
	 */
	private WeChatShare mWxShare = new WeChatShare();
	private QqShare mQqShare = new QqShare();
	
	private String mTitle;
	private String mShareUrl;
	private String mSummary;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharelist);
		MuaApplication.addActivity(this);
		mContext = this;
		mWxShare.attach(this);
		mQqShare.attach(this);
		
		// getStringExtra returns null when a key is missing, and such nulls are passed straight to
		// the share calls.
		mTitle = getIntent().getStringExtra(EXTRAS_TITLE);
		mShareUrl = getIntent().getStringExtra(EXTRAS_SHAREURL);
		mSummary = getIntent().getStringExtra(EXTRAS_SUMMARY);
		initViews();
	}
	
	/**
	 * Keys that callers must use when they put the share data into the intent.
	 */
	public static final String EXTRAS_TITLE = "title";
	public static final String EXTRAS_SHAREURL = "shareUrl";
	public static final String EXTRAS_SUMMARY = "summary";

	public void initViews() {
		Button btnFriendLine = (Button) findViewById(R.id.pyq_share_btn);
		btnFriendLine.setOnClickListener(this);
		Button btnWxFriend = (Button) findViewById(R.id.wx_share_btn);
		btnWxFriend.setOnClickListener(this);
		Button btnQqFriend = (Button) findViewById(R.id.qq_share_btn);
		btnQqFriend.setOnClickListener(this);
		Button btnQzone = (Button) findViewById(R.id.qzone_share_btn);
		btnQzone.setOnClickListener(this);
		Button btnClose = (Button) findViewById(R.id.close_share_btn);
		btnClose.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pyq_share_btn: // 朋友圈分享
				// The last argument is true for the moments button and false for the friends
				// button below; the other arguments are the same.
				mWxShare.share(mTitle, mSummary, mShareUrl, true);
				finish();
				break;
			case R.id.wx_share_btn: // 微信好友分享
				mWxShare.share(mTitle, mSummary, mShareUrl, false);
				finish();
				break;
			case R.id.qq_share_btn: // QQ好友分享
				// The QQ helpers take the link before the summary, unlike the WeChat call, plus an
				// app label string as a fourth argument.
				mQqShare.share(mTitle, mShareUrl, mSummary, getString(R.string.lab_elcsa));
				finish();
				break;
			case R.id.qzone_share_btn: // QQ空间分享
				mQqShare.shareToQzone(mTitle, mShareUrl, mSummary, getString(R.string.lab_elcsa));
				finish();
				break;				
			case R.id.close_share_btn: // 关闭
				finish();
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to the superclass; no share result is handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
