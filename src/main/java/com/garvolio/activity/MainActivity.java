/*
 * Hosts the app's three tabs in a FragmentTabHost, each tab built from the same index of
 * fragmentArray, mImageViewArray and mTextviewArray. initViews adds the tabs with custom indicator
 * views from getTabItemView and paints the current tab's background differently. The tab-change
 * listener then repaints all indicators through updateTab. onCreate also starts a Umeng update
 * check. The back key asks for confirmation before closing, and a cancelled result for request
 * code 1 clears the Session static state.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.common.Session;
import com.umeng.update.UmengUpdateAgent;
import com.utils.MuaApplication;
import com.utils.CrashHandler;
import com.vi.fragment.FragmentHome;
import com.vi.fragment.FragmentMine;
import com.vi.fragment.FragmentNews;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	FragmentTabHost mTabHost;

	/**
	 * The three arrays are parallel, so index i gives a tab's fragment, icon and label. The loop
	 * length comes from fragmentArray, so the other two arrays must be at least as long.
	 */
	private final Class[] fragmentArray = { FragmentHome.class, FragmentNews.class, FragmentMine.class };
	private final int[] mImageViewArray = { R.drawable.tab_home_btn, R.drawable.tab_news_btn,
			R.drawable.tab_mine_btn };
	private final int[] mTextviewArray = { R.string.tab_home_btn, R.string.tab_news_btn, R.string.tab_mine_btn };

	private LayoutInflater layoutInflater;
	private Session mGlobalData;
	private Toast mMoveBackToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		MuaApplication.addActivity(this);

		// The update check runs before the views are built.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		initViews();

		mGlobalData = Session.getInstance();

	}

	public void initViews() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.fragment_container);

		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i])).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			if (i == mTabHost.getCurrentTab()) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_select_bg);
			} else {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_on_bg);
			}
		}
		// The listener is set only after all tabs are added, so the first painting comes from the
		// loop above rather than from updateTab.
		mTabHost.setOnTabChangedListener(new OnTabChangedListener());
	}

	class OnTabChangedListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tag) {
			mTabHost.setCurrentTabByTag(tag);
			updateTab(mTabHost);
		}
	}

	/**
	 * Gives tab_select_bg to the current indicator and tab_on_bg to the rest. The count comes from
	 * the parameter, but the children and the current index come from mTabHost, which is what
	 * onTabChanged passes in.
	 */
	final void updateTab(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			if (i == mTabHost.getCurrentTab()) {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_select_bg);
			} else {
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_on_bg);
			}
		}
	}

	/**
	 * Inflates one indicator view without a parent and fills its icon and label from index, which
	 * must be valid for both arrays.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.layout_tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.tab_textview);
		textView.setText(mTextviewArray[index]);

		return view;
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
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so back does not close the activity directly. Only
		// OK in the dialog calls finish, and Cancel just dismisses the dialog.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.msg_3))
					.setPositiveButton(mContext.getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(mContext.getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			return true;
		default:
			break;
		}
		// Every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private boolean mGetCfgRuning = false;
	private Context mContext;
	public Handler mHandler;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and only a RESULT_CANCELED outcome clears the Session
		// static state. Other results are ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_CANCELED) {
				Session.clearStatic();
			}
			break;
		}
	}

}
