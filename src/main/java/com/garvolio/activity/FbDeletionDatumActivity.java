/*
 * Collects a problem description and an email address, checks that neither is blank, and sends
 * them as one feedback text through FeedbackApi. onClick validates the input, shows a wait dialog
 * and starts the request, and mSubmitReqHandler then receives the request's stage messages on the
 * main thread. On HTTP_SEC the handler passes the response text back to the same FeedbackApi. On
 * the PARSER cases it closes the wait dialog and shows either a confirmation dialog or an error
 * toast. The activity registers with MuaApplication in onCreate and removes itself in onDestroy.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.utils.CrashHandler;
import com.vi.api.FeedbackApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

public class FbDeletionDatumActivity extends Activity implements View.OnClickListener {

	private EditText mMsgText;
	private EditText mEmailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_deletion_datum);
		MuaApplication.addActivity(this);
		// mContext must be set before any click, because the toasts, the dialogs and FeedbackApi
		// all take it.
		mContext = this;

		initViews();
	}

	public void initViews() {
		mMsgText = (EditText) findViewById(R.id.fb_datum_msg);
		mEmailText = (EditText) findViewById(R.id.fb_datum_email);

		Button submitBtn = (Button) findViewById(R.id.fb_datum_submit_btn);
		submitBtn.setOnClickListener(this);

		// 返回按钮
		ImageView backImg = (ImageView) findViewById(R.id.fb_delation_back_img);
		backImg.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fb_delation_back_img:
			finish();
			break;
		case R.id.fb_datum_submit_btn:
			String msg = mMsgText.getText().toString();
			if (StringUtils.isBlank(msg)) {
				CustomToast.show(mContext, getString(R.string.fb_delation_problem_null_hint), Toast.LENGTH_SHORT);
				return;
			}
			String email = mEmailText.getText().toString();
			if (StringUtils.isBlank(email)) {
				CustomToast.show(mContext, getString(R.string.email_null_hint), Toast.LENGTH_SHORT);
				return;
			}
			// The message comes first and the email follows after a newline, so the inputs "app
			// freezes" and "me" give "app freezes\nme". "materialFeed" is passed alongside as the
			// second argument.
			StringBuffer feedback = new StringBuffer();
			feedback.append(msg).append("\n").append(email);
			CustomDialog.waitShow(mContext, getString(R.string.load_hint));
			// FeedbackApi is built on the first valid submit and reused afterwards, always bound
			// to mSubmitReqHandler.
			if (mItfAddUserFeedbac == null) {
				mItfAddUserFeedbac = new FeedbackApi(mContext, mSubmitReqHandler);
			}
			mItfAddUserFeedbac.addFeedback(feedback.toString(), "materialFeed");
			break;
		}
	}

	FeedbackApi mItfAddUserFeedbac;

	Context mContext;
	public Handler mSubmitReqHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EventType.PARSER_SEC:
				CustomDialog.cancelWait();
				CustomDialog.retDialogShow(mContext, getString(R.string.feedback_ok), FbDeletionDatumActivity.this);
				break;
			case EventType.PARSER_ERR:
				CustomDialog.cancelWait();
				CustomToast.show(mContext, getString(R.string.load_error), Toast.LENGTH_SHORT);
				break;
			// The wait dialog is closed only in the PARSER and error cases, so it stays up while
			// the response text in msg.obj is handed to requestInBackground.
			case EventType.HTTP_SEC:
				mItfAddUserFeedbac.requestInBackground((String) msg.obj);
				break;
			case EventType.HTTP_ERR:
			case EventType.HTTP_RED:
				CustomDialog.cancelWait();
				CustomToast.show(mContext, getString(R.string.load_error), Toast.LENGTH_SHORT);
				break;
			}
		}

	};

}
