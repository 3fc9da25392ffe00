/*
 * Shows the boot screen, fills in default network settings and then moves on to StartupActivity or
 * MainActivity. When the stored phone number or password is blank, it goes to StartupActivity
 * after 1500 ms. Otherwise, after 500 ms it logs in through LoginRequest, whose replies arrive on
 * mReqLoginHandler. That handler picks the next screen from the reply code, and each branch that
 * leaves also finishes this activity.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.utils.ActivityStarter;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.vi.api.LoginRequest;
import com.vi.dialog.CustomDialog;
import com.vi.event.EventType;

/*
 * 程序引导作用
 */
public class BootActivity extends Activity implements View.OnClickListener{
    
	Context mContext;
	LoginRequest mItfLogin;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The crash handler is set up before super.onCreate, so failures during the rest of
		// startup are covered too.
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boot);
		MuaApplication.addActivity(this);
		mContext = this;
        initDatas();
		final String phoneNumber = PrefsHelper.getInstance(mContext).getString("telephone");
		final String passwd = PrefsHelper.getInstance(mContext).getString("passWd");
		if(StringUtils.isBlank(phoneNumber)||StringUtils.isBlank(passwd)){
			mReqLoginHandler.postDelayed(new Runnable() {			
				@Override
				public void run() {
					ActivityStarter.startActivity(mContext, StartupActivity.class);										
					finish();
				}
			}, 1500);
        }else{   
        	mReqLoginHandler.postDelayed(new Runnable() {			
    			@Override
    			public void run() {
    				// The requester is created on the first login run and bound to
    				// mReqLoginHandler. The HTTP_SEC branch calls it later and relies on it being
    				// set here.
    				if(mItfLogin==null){
        		    	mItfLogin = new LoginRequest(mContext,mReqLoginHandler);
        		    }
    				mItfLogin.login(phoneNumber,passwd);
    			}
    		}, 500);

        }
	}

	/**
	 * A stored 0 counts as unset, and only then is a default written: autoWifi becomes 2 and
	 * autoGprs becomes 1. Any other stored value is kept.
	 */
	public void initDatas(){
		PrefsHelper prefs = PrefsHelper.getInstance(mContext);
		int autoWifi = prefs.getInt("autoWifi");
        if(autoWifi==0){
        	prefs.putInt("autoWifi",2);
        }
        int autoGprs = prefs.getInt("autoGprs");
        if(autoGprs==0){
        	prefs.putInt("autoGprs",1);
        }
	}
	
	@Override
    protected void onResume() {
        super.onResume();    
    }
    
	@Override
    protected void onPause() {    	
    	super.onPause();
	}    

	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}
	
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the boot screen while the delayed start or
        // login is pending.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
        	return true;
        }
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id){
		default:
			break;
		}		
	}
	
	
	
	/**
	 * Codes 1, 3 and 52 fall back to StartupActivity. Code 2 carries the raw response string,
	 * which loginAsync processes. Code 51 opens MainActivity. Both finish this screen so Back does
	 * not return here.
	 */
	public Handler mReqLoginHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) {	
    		// Every reply closes the wait dialog first, whatever its code.
    		CustomDialog.cancelWait();
    		switch(msg.what){    		
    		case EventType.HTTP_ERR:
    		case EventType.HTTP_RED:
    		case EventType.PARSER_ERR:
    			ActivityStarter.startActivity(mContext, StartupActivity.class);
    			finish();
				break;    			
    		case EventType.HTTP_SEC:
    			mItfLogin.loginAsync((String)msg.obj);
    			break;
    		case EventType.PARSER_SEC:    			
    			ActivityStarter.startActivity(BootActivity.this, MainActivity.class);
    			finish();
    			break;
    		default:
    			break;
    		}	
		}
	};
}
