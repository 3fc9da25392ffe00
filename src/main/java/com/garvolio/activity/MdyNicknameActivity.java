/*
 * Lets the user change the nickname. onClick strips spaces, checks the length, shows a wait dialog
 * and sends the value through EditSingleInfoRequest under the field name "realName".
 * mMdyNicknameHandler receives the request's stage messages and passes the HTTP_SEC response text
 * to editSingleInfoAsync. It shows a confirmation dialog on PARSER_SEC and an error toast on the
 * failure cases. The activity registers with MuaApplication in onCreate and unregisters in
 * onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvolio.common.TitleBar;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.utils.CrashHandler;
import com.vi.api.EditSingleInfoRequest;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

public class MdyNicknameActivity extends Activity implements View.OnClickListener {

	private EditText mNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mdy_nickname);
		MuaApplication.addActivity(this);
		mContext = this;

		initViews();
	}

	public void initViews() {
		TitleBar.initTitleBar(this, getString(R.string.mdy_nickname));
		mNickName = (EditText) findViewById(R.id.mdy_nickname_edit);
		Button exitBtn = (Button) findViewById(R.id.mdy_nickname_save);
		exitBtn.setOnClickListener(this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mdy_nickname_save:
			// Spaces are removed before the length 4 to 16 is checked.
			String nickname = mNickName.getText().toString().replaceAll(" ", "");
			// Only the plain space character is removed, so "ab c" becomes "abc", which has length
			// 3 and is rejected. Tabs and other whitespace are kept and count toward the length.
			if (StringUtils.isBlank(nickname) || nickname.length() < 4
					|| nickname.length() > 16) {
				CustomToast.show(mContext, getString(R.string.nickname_err_hint), Toast.LENGTH_SHORT);
				return;
			}
			CustomDialog.waitShow(mContext, getString(R.string.load_hint));
			// The request object is built on the first valid save and reused after that.
			if (mItfMdyUserinfo == null) {
				mItfMdyUserinfo = new EditSingleInfoRequest(mContext, mMdyNicknameHandler);
			}
			mItfMdyUserinfo.editSingleInfo("realName", nickname);
			break;
		}
	}

	EditSingleInfoRequest mItfMdyUserinfo;

	Context mContext;
	public Handler mMdyNicknameHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The wait dialog is closed for every message, including HTTP_SEC, before the response
			// is parsed.
			CustomDialog.cancelWait();
			switch (msg.what) {
			case EventType.PARSER_SEC:
				CustomDialog.retDialogShow(mContext, getString(R.string.mdy_nickname_ok), MdyNicknameActivity.this);
				break;
			case EventType.PARSER_ERR:
				CustomToast.show(mContext, getString(R.string.mdy_nickname_error), Toast.LENGTH_SHORT);
				break;
			case EventType.HTTP_SEC:
				mItfMdyUserinfo.editSingleInfoAsync((String) msg.obj);
				break;
			// Network failures and HTTP_RED show the same error text as a failed parse.
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
				CustomToast.show(mContext, getString(R.string.mdy_nickname_error), Toast.LENGTH_SHORT);
				break;
			}
		}

	};

}
