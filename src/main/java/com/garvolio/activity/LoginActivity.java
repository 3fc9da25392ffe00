/*
 * Validates a phone-number account and a password on the login screen and submits them through
 * LoginRequest. onResume prefills the account field from the stored "telephone" preference.
 * onClick either opens the reset-password screen or validates the input and starts the login.
 * mReqLoginHandler takes the request's stage messages: HTTP_SEC feeds the response text to
 * loginAsync, and PARSER_SEC closes the tracked activities and opens MainActivity. Errors only
 * show a toast and leave the form open for another try.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvolio.common.TitleBar;
import com.utils.MuaApplication;
import com.utils.ActivityStarter;
import com.utils.PrefsHelper;
import com.utils.StringUtils;
import com.utils.CrashHandler;
import com.vi.api.LoginRequest;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mNumberEdit;
	private EditText mPasswdEdit;

	private PrefsHelper mPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MuaApplication.addActivity(this);
		mContext = this;

		mPreferencesUtil = PrefsHelper.getInstance(mContext);

		initViews();
	}

	public void initViews() {
		TitleBar.initTitleBar(this, getString(R.string.login));
		mNumberEdit = (EditText) findViewById(R.id.login_account_edit);
		mPasswdEdit = (EditText) findViewById(R.id.login_pwd_edit);

		TextView forgetBtn = (TextView) findViewById(R.id.login_forget_btn);
		forgetBtn.setOnClickListener(this);

		Button loginBtn = (Button) findViewById(R.id.login_login_btn);
		loginBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so a non-blank stored number overwrites whatever is in the
		// field, while a blank one leaves the field untouched.
		String telephone = mPreferencesUtil.getString("telephone");
		if (!StringUtils.isBlank(telephone)) {
			mNumberEdit.setText(telephone);
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_btn:
			ActivityStarter.startActivity(mContext, ResetpwActivity.class);
			break;
		case R.id.login_login_btn:
			String number = mNumberEdit.getText().toString();
			// The account must be exactly 11 characters long, so a 10- or 12-character entry is
			// rejected.
			if (StringUtils.isBlank(number) || 11 != number.length()) {
				CustomToast.show(mContext, getString(R.string.account_err_hint), Toast.LENGTH_SHORT);
				return;
			}
			String password = mPasswdEdit.getText().toString();
			// The password length must be 6 to 16 inclusive: 6 and 16 pass, 5 and 17 fail.
			if (StringUtils.isBlank(password) || password.length() < 6
					|| password.length() > 16) {
				CustomToast.show(mContext, getString(R.string.pwd_err_hint), Toast.LENGTH_SHORT);
				return;
			}
			// The keyboard is hidden before the wait dialog appears.
			closeInput(R.id.login_login_btn);
			CustomDialog.waitShow(mContext, getString(R.string.load_login));
			// LoginRequest is created once and reused, always reporting to mReqLoginHandler.
			if (mItfLogin == null) {
				mItfLogin = new LoginRequest(mContext, mReqLoginHandler);
			}
			mItfLogin.login(number, password);
			break;
		}
	}

	LoginRequest mItfLogin;

	Context mContext;
	public Handler mReqLoginHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// cancelWait runs for every message, HTTP_SEC included, so the wait dialog closes
			// before loginAsync processes the response.
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.PARSER_SEC:
				// finishAll runs before MainActivity is started. MainActivity adds itself to
				// MuaApplication only in its own onCreate, which runs later.
				MuaApplication.finishAll();
				ActivityStarter.startActivity(LoginActivity.this, MainActivity.class);
				LoginActivity.this.finish();
				break;
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, getString(R.string.login_err_hint), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC:
				mItfLogin.loginAsync((String) msg.obj);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
				CustomToast.show(mContext, getString(R.string.neterr_hint), Toast.LENGTH_SHORT);
				break;
			}
		};
	};

	/**
	 * Hides the soft keyboard using the window token of the view with the given id. It does
	 * nothing if the input method service is unavailable.
	 */
	private void closeInput(int id) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(findViewById(id).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
