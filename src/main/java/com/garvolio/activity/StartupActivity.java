/*
 * Startup screen with two buttons: register opens SelSchoolActivity in startup mode, and quick
 * login opens LoginActivity. Like the other screens, it installs the crash handler first and adds
 * itself to MuaApplication's list on create, removing itself on destroy.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;

// 校园马哲启动页面
public class StartupActivity extends Activity implements View.OnClickListener{

	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		MuaApplication.addActivity(this);
		mContext = this;
		/* Init Activity Views */
		initViews();
	}

	public void initViews() {
		Button startBtn = (Button) findViewById(R.id.register_btn);
		Button loginBtn = (Button) findViewById(R.id.quick_login_btn);
		startBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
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
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_btn:
			Bundle bundle = new Bundle();
			// Startup mode makes SelSchoolActivity continue to SelCollegeActivity and pass the
			// same mode on; it is also the mode SelSchoolActivity assumes when the extra is
			// missing.
			bundle.putInt(SelSchoolActivity.EXTRA_ENTRY_MODE, SelSchoolActivity.ENTRY_MODE_FORM_STARTUP);
			ActivityStarter.startActivityWithExtras(StartupActivity.this, SelSchoolActivity.class, bundle);
			break;
			
		case R.id.quick_login_btn:
			// Opened with no extras, unlike the register path.
			ActivityStarter.startActivity(StartupActivity.this, LoginActivity.class);
			break;
		default:
			break;
		}
	}
	
}
