/*
 * Runs a password-reset screen where the user enters a phone number, requests a verification code,
 * then submits the code with a new password. onClick checks the inputs and starts the requests.
 * Each requester is created on its first use and answers through one of two main-thread Handlers,
 * which read msg.what to choose a follow-up call, a toast or a dialog. On HTTP_SEC the code
 * handler starts a 60-second countdown on the code button and an SMS reader that fills the code
 * field. onDestroy releases both, and it relies on onCreate having built them.
 */
package com.garvolio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvolio.R;
import com.garvolio.common.SmsCodeReader;
import com.garvolio.common.TitleBar;
import com.utils.CountDownHelper;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.api.PasswordCodeRequester;
import com.vi.api.PasswordResetApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

/**
 * Both buttons share this activity as their click listener, and onClick tells them apart by view
 * id.
 */
public class ResetpwActivity extends Activity implements View.OnClickListener {
	
	private EditText mNumberEdit;//手机号码编辑
	private EditText mPasswdEdit;//密码编辑
	private EditText mAuthEdit;//验证码编辑
	Button mBtnAuthcode;//获取按钮
	
	/**
	 * Built once in onCreate and reused for every countdown. mGetAuthHandler stops it on
	 * PARSER_ERR, and onDestroy stops it when the screen closes.
	 */
	CountDownHelper mCuntDownTimerUtil;
	
	/**
	 * Stays null until the first valid submit. mReqFgtPwHandler dereferences it, so it assumes a
	 * request was already sent through this field.
	 */
	PasswordResetApi mItfFgtPasswd;//忘记密码接口
	/**
	 * Stays null until the first tap that passes the number check. mGetAuthHandler reads it and
	 * its parser, so messages are expected only after that tap.
	 */
	PasswordCodeRequester mItfGetAuthcode;//获取验证码接口
	
	/**
	 * Holds mAuthEdit so it can fill in the code. It is registered only after a successful code
	 * request and unregistered in onDestroy.
	 */
	SmsCodeReader mAutoGetAuthcode;
	
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpw);
		MuaApplication.addActivity(this);
		mContext = this;
		initViews();
		
		// Must come after initViews, because mAuthEdit is still null before the views are looked
		// up.
		mAutoGetAuthcode = new SmsCodeReader(mContext, mAuthEdit);
		
		mCuntDownTimerUtil = new CountDownHelper();
	}
	/***********************************************************************
	 * 功能描述：初始化UI
	 ***********************************************************************/
	public void initViews() {
		TitleBar.initTitleBar(this, getString(R.string.menu_findpwd));
		mNumberEdit = (EditText) findViewById(R.id.number);
		/****密码初始化****/
		mPasswdEdit = (EditText) findViewById(R.id.passwd);
		
		mAuthEdit = (EditText) findViewById(R.id.authcode);
		mBtnAuthcode = (Button) findViewById(R.id.btn_authcode);
		// The submit button gets the same listener on the next line.
		mBtnAuthcode.setOnClickListener(this);
		((Button)findViewById(R.id.btn_fgtwd)).setOnClickListener(this);
	}
	
	/***********************************************************************
	 * 按键事件处理
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 ***********************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/***********************************************************************
	 * 重写onResume
	 * @see android.app.Activity#onResume()
	 ***********************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
	}
	/***********************************************************************
	 * 重写onPause
	 * @see android.app.Activity#onPause()
	 ***********************************************************************/
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
		// Called whether or not register ran, since the reader is registered only from
		// mGetAuthHandler.
		mAutoGetAuthcode.unregister();
		mCuntDownTimerUtil.stop();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_authcode://获取认证码
			{
				//判断输号码
				String strNumber = mNumberEdit.getText().toString();
				// Only blankness and length are checked, and the length must be exactly 11. For
				// example, a 10-character entry shows register_mobile_err and sends nothing.
				if(StringUtils.isBlank(strNumber) || 11 != strNumber.length()) {
					CustomToast.show(mContext, getString(R.string.register_mobile_err), Toast.LENGTH_SHORT);
					return;
				}
				//获取验证码
				CustomDialog.waitShow(mContext, getString(R.string.wait_get_authcode));
				// The requester is created on the first tap and then reused, so later taps share
				// the same handler and any parser state.
				if(null == mItfGetAuthcode) {
					mItfGetAuthcode = new PasswordCodeRequester(mContext, mGetAuthHandler);
				}
				// The result comes back later as a message to mGetAuthHandler, which also
				// dismisses the wait dialog shown above.
				mItfGetAuthcode.requestPasswordCode(strNumber);
				
				// The button's own window token is used to hide the keyboard.
				closeInput(R.id.btn_authcode);//隐藏键盘
			}
			break;
		case R.id.btn_fgtwd:
			{
				//判断输号码
				String strNumber = mNumberEdit.getText().toString();
				if(StringUtils.isBlank(strNumber) || 11 != strNumber.length()) {
					CustomToast.show(mContext, getString(R.string.register_mobile_err), Toast.LENGTH_SHORT);
					return;
				}
				//校验验证码
				String strAuth = mAuthEdit.getText().toString();
				// The code needs at least 6 characters and has no upper limit, so a 5-character
				// code is rejected and a 7-character one is sent.
				if(StringUtils.isBlank(strAuth) || 6 > strAuth.length()) {
					CustomToast.show(mContext, getString(R.string.cc_mobile_authcode_err), Toast.LENGTH_SHORT);
					return;
				}
				//新密码
				String strPw = mPasswdEdit.getText().toString();
				// The password may be 6 to 16 characters, inclusive. A length of 5 or 17 is
				// rejected, while 6 and 16 pass.
				if(StringUtils.isBlank(strPw) || 6 > strPw.length() || 16 < strPw.length()) {
					CustomToast.show(mContext, getString(R.string.cc_mobile_passwd_err), Toast.LENGTH_SHORT);
					return;
				}
				
				// No wait dialog is shown on this path, but mReqFgtPwHandler still calls
				// cancelWait on every message.
				closeInput(R.id.btn_fgtwd);//隐藏键盘
				if(null == mItfFgtPasswd) {
					mItfFgtPasswd = new PasswordResetApi(mContext, mReqFgtPwHandler);
				}
				// The arguments go in the order number, new password, code, which differs from the
				// order the fields are checked above.
				mItfFgtPasswd.validateCodeAndSetPassword(strNumber, strPw, strAuth);
			}
			break;
		default:
			break;
		}
	}
	/***********************************************************************
	 * 功能描述：隐藏软键盘
	 * @param viewId
	 ***********************************************************************/
	private void closeInput(int viewId)
	{
		// getSystemService may return null, which is why the call below is guarded.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(((Activity)mContext).findViewById(viewId).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/***********************************************************************
	 * 功能描述：填写密码Handler
	 ***********************************************************************/
	public Handler mReqFgtPwHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// The dialog is dismissed before the switch, so it closes for every message kind,
			// including ones the switch ignores.
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.HTTP_SEC:
				// msg.obj is cast to String and handed back to the same requester. Any other
				// object type would throw here.
				ResetpwActivity.this.mItfFgtPasswd.requestInBackground((String)msg.obj);
				break;
			case EventType.HTTP_ERR:
			// Three failure kinds fall through to a single connect_server_failed toast.
			case EventType.HTTP_RED:
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.connect_server_failed), Toast.LENGTH_SHORT);
				break;
			case EventType.PARSER_SEC:
			{
				// Success is reported in a dialog rather than a toast, and the activity is passed
				// as its third argument.
				CustomDialog.retDialogShow(mContext, getString(R.string.cc_mobile_numexist), ResetpwActivity.this);
				break;
			}
			default:
				break;
			}
		}
	};
	
	/***********************************************************************
	 * 功能描述：获取验证码Handler
	 ***********************************************************************/
	public Handler mGetAuthHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case EventType.HTTP_SEC:
				mItfGetAuthcode.requestPasswordCodeAsync((String)msg.obj);
				// The countdown runs for 60000 ms in 1000 ms steps, which gives 60 one-second
				// ticks on mBtnAuthcode. The wait dialog is left open in this case.
				mCuntDownTimerUtil.start(mBtnAuthcode, 60000, 1000, getString(R.string.reg_seconds), getString(R.string.cc_get_authcode));
				// SMS listening starts only once the code request has been answered with HTTP_SEC.
				mAutoGetAuthcode.register();//监听短信验证码
				break;
			case EventType.HTTP_ERR:
				CustomDialog.cancelWait();
				CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.get_authcode_connect_failed), Toast.LENGTH_SHORT);
				break;
			case EventType.PARSER_SEC:
			{
				CustomDialog.cancelWait();
				// In this handler PARSER_SEC ends in a cc_mobile_invalid toast, not a success
				// message.
				CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_mobile_invalid), Toast.LENGTH_SHORT);
				break;
			}
			case EventType.PARSER_ERR://请求发生错误
			{
				// Stops any countdown that an earlier HTTP_SEC started on the button.
				mCuntDownTimerUtil.stop();
				
				CustomDialog.cancelWait();
				// When parser is null there is no server code to inspect, so the generic error text
				// is shown.
				if (null != mItfGetAuthcode.parser)
				{
					// The parser's statusCode picks the toast, and 603, 604, 606, 607 and 608 each
					// have their own string.
					switch (mItfGetAuthcode.parser.statusCode)
					{
					case 603:
						CustomToast.show(mContext, getString(R.string.schoolexist), Toast.LENGTH_SHORT);
						break;
					case 604:
						CustomToast.show(mContext, getString(R.string.phoneexist), Toast.LENGTH_SHORT);
						break;
					case 606:
						CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_mobile_err), Toast.LENGTH_SHORT);
						break;
					case 607:
					{
						CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_mobile_not_exist), Toast.LENGTH_SHORT);
						break;
					}
					case 608:
						CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_get_authcode_oftenerr), Toast.LENGTH_SHORT);
						break;
					// Any server code other than those listed falls back to the same generic error
					// text as a null parser.
					default:
						CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_get_authcode_err), Toast.LENGTH_SHORT);
						break;
					}
				}
				else
				{
					CustomToast.show(mContext, ResetpwActivity.this.getString(R.string.cc_get_authcode_err), Toast.LENGTH_SHORT);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	
}
