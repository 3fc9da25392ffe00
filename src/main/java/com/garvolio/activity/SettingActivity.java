/*
 * Settings screen with two auto-download switches, the app version, and rows for password reset,
 * update check and sign-out. Each switch is stored as an int preference where 0 means unset, 1 on
 * and 2 off; initDatas paints both switches from these on every resume, and onClick flips the
 * stored value and the picture together. The version label comes from the package manager.
 * Sign-out asks for confirmation, then closes all tracked activities and reopens the startup
 * screen.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvolio.common.TitleBar;
import com.umeng.update.UmengUpdateAgent;
import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.PrefsHelper;
import com.vi.dialog.CustomDialog;

// 设置
public class SettingActivity extends Activity implements View.OnClickListener{

	Context mContext;
	private ImageView mWifiSwitch;    // 自动更新
	private ImageView mGprswitch;
	private TextView mCurVerText;
	private TextView mCacheSizeText;
	private PrefsHelper mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MuaApplication.addActivity(this);
		mContext= this;
		mPreferencesUtil = PrefsHelper.getInstance(mContext);
		/* Init Activity Views */
		initViews();
	}

	public void initViews() {
		TitleBar.initTitleBar(this, this.getString(R.string.str_setting_name));
		
        PackageManager packageManager = mContext.getPackageManager();  
        String packageName = mContext.getPackageName();  
        // Fallback label shown if the package lookup throws NameNotFoundException.
        String versionName = "1.0.0";  
        try {  
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);  
            versionName = packInfo.versionName;  
        } catch (PackageManager.NameNotFoundException ignored) {}  

		mWifiSwitch = (ImageView) findViewById(R.id.auto_down_wifi_switch);
		mWifiSwitch.setOnClickListener(this);
		mGprswitch = (ImageView) findViewById(R.id.auto_down_gprs_switch);
		mGprswitch.setOnClickListener(this);
		
		mCurVerText = (TextView) findViewById(R.id.cur_version);
		// Shown with a "V" prefix, for example "V1.0.0" with the fallback.
		mCurVerText.setText("V" + versionName);
		RelativeLayout rlSetSubScribe = (RelativeLayout) findViewById(R.id.rl_reset_pwd);
		rlSetSubScribe.setOnClickListener(this);
		RelativeLayout rlAutoUpdateSwitch = (RelativeLayout) findViewById(R.id.rl_down_wifi_switch);
		rlAutoUpdateSwitch.setOnClickListener(this);
		RelativeLayout rlAuotoGprsUpdateSwitch = (RelativeLayout) findViewById(R.id.rl_down_gprs_switch);
		rlAuotoGprsUpdateSwitch.setOnClickListener(this);
		RelativeLayout rlCheckUpdate = (RelativeLayout) findViewById(R.id.rl_out_version);
		rlCheckUpdate.setOnClickListener(this);
		Button userExitBtn = (Button) findViewById(R.id.user_exit_btn);
		userExitBtn.setOnClickListener(this);
	}
	
	/**
	 * An unset Wi-Fi value is shown as off and written back as 2, so it stays off afterwards; an
	 * unset mobile-data value is shown as on but is not written back.
	 */
	private void initDatas() {
		int wifiMode = mPreferencesUtil.getInt("autoWifi");
		if (0 == wifiMode) {//默认
			mWifiSwitch.setBackgroundResource(R.drawable.setting_switch_bg_off);
			mPreferencesUtil.putInt("autoWifi", 2);
		}
		else if (2 == wifiMode) {//关闭
			mWifiSwitch.setBackgroundResource(R.drawable.setting_switch_bg_off);
		}
		else if (1 == wifiMode) {//开启
			mWifiSwitch.setBackgroundResource(R.drawable.setting_switch_bg_on);
		}
		int gprwiMode = mPreferencesUtil.getInt("autoGprs");
		if ((1 == gprwiMode) || (gprwiMode == 0)) {//开启
			mGprswitch.setBackgroundResource(R.drawable.setting_switch_bg_on);
		}
		else {//关闭
			mGprswitch.setBackgroundResource(R.drawable.setting_switch_bg_off);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Run on every resume, not in onCreate, so the switches are repainted from preferences
		// whenever the screen returns to the front.
		initDatas();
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_reset_pwd:
			ActivityStarter.startActivity(mContext, ResetpwActivity.class);
			break;
		case R.id.rl_down_wifi_switch:
		case R.id.auto_down_wifi_switch:
			// Only a stored 1 counts as on; 0 or 2 both turn the switch on when tapped.
			if (1 == mPreferencesUtil.getInt("autoWifi")) {
				mPreferencesUtil.putInt("autoWifi", 2);
				mWifiSwitch.setBackgroundResource(R.drawable.setting_switch_bg_off);
			}
			else {
				mPreferencesUtil.putInt("autoWifi", 1);
				mWifiSwitch.setBackgroundResource(R.drawable.setting_switch_bg_on);
			}
			break;
		case R.id.rl_down_gprs_switch:
		case R.id.auto_down_gprs_switch:
			// An unset value reads as on in initDatas, so a tap from that state turns it off.
			if (1 == mPreferencesUtil.getInt("autoGprs") || 0 == mPreferencesUtil.getInt("autoGprs")) {
				mPreferencesUtil.putInt("autoGprs", 2);
				mGprswitch.setBackgroundResource(R.drawable.setting_switch_bg_off);
			}
			else {
				mPreferencesUtil.putInt("autoGprs", 1);
				mGprswitch.setBackgroundResource(R.drawable.setting_switch_bg_on);
			}
			break;
		case R.id.rl_out_version:
			// 检查更新
			UmengUpdateAgent.update(SettingActivity.this);
			break;
		// Asks first; only the OK button finishes every activity tracked by MuaApplication and
		// opens StartupActivity in their place.
		case R.id.user_exit_btn:
			CustomDialog.askShow(mContext, getString(R.string.str_warn_reacquire_user_info), getString(R.string.lab_ok), 
					new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MuaApplication.finishAll();
					ActivityStarter.startActivity(mContext, StartupActivity.class);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Has no message cases, so any message sent to it is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

}
