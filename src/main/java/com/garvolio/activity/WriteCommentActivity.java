/*
 * Screen where the user writes a comment on one item, named by the id and type extras of the
 * launching intent. Submitting non-blank text shows a wait dialog and sends the id, the text and
 * the type through a CommentInformationApi that is built on first use. Its replies go to
 * CommentHandler, which sets RESULT_CODE_OK on success. reqSubmitCommentAndStar sends the text
 * through CommentAndStarApi with the star value "5" and gets its replies in CommentAndStarHandler;
 * onClick calls reqSubmitComment. The back key sets RESULT_CODE_CANCEL and finishes.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.api.CommentAndStarApi;
import com.vi.api.CommentInformationApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;

/**
 * 写评论页
 * 
 */
public class WriteCommentActivity extends Activity implements View.OnClickListener {

	Context mContext;
	private EditText mEditText;
	/**
	 * Each API field is built once with its own handler and reused; that handler reads the field
	 * on HTTP_SEC.
	 */
	CommentInformationApi mItfSubmitComment;
	CommentAndStarApi mItfSubmitCommentAndStar;
	/**
	 * Both stay null when the launching intent lacks the extras, and are passed to the API as they
	 * are.
	 */
	private String mInformationId = null;
	private String mInformationType = null;
	/**
	 * Results are RESULT_OK for a submitted comment, 1 when left with the back key.
	 */
	public static final int RESULT_CODE_OK = RESULT_OK;
	/**
	 * Intent extra keys callers use to pass the id and type that onCreate reads.
	 */
	public static String EXTRA_INFOID = "informationId";
	public static String EXTRA_INFOTYPE = "informationType";
	public static final int RESULT_CODE_CANCEL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writecomment);
		mContext = this;
		MuaApplication.addActivity(this);

		mInformationId = getIntent().getStringExtra(EXTRA_INFOID);
		mInformationType = getIntent().getStringExtra(EXTRA_INFOTYPE);

		initViews();
	}

	public void initViews() {
		mEditText = (EditText) findViewById(R.id.writecomment_comment);
		Button btn = (Button) findViewById(R.id.writecomment_submit);
		btn.setOnClickListener(this);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.writecomment_submit:
			String contentStr = mEditText.getText().toString();
			// A blank box only shows a toast; no wait dialog or request is started.
			if (StringUtils.isBlank(contentStr)) {
				CustomToast.show(mContext, getString(R.string.writecomment_can_not_be_blank), Toast.LENGTH_SHORT);
			} else {
				reqSubmitComment();
			}
			break;
		}
	}

	/**
	 * The wait dialog opened here is closed by CommentHandler on success or on any handled error.
	 */
	private void reqSubmitComment() {
		CustomDialog.waitShow(mContext, getString(R.string.writecomment_comment_submitting));
		if (mItfSubmitComment == null) {
			mItfSubmitComment = new CommentInformationApi(mContext, mReqSubmitCommentHandler);
		}
		// The text is read from the EditText again at this point, and goes with the id and type
		// from the intent.
		mItfSubmitComment.addComment(mInformationId, mEditText.getText().toString(), mInformationType);
	}

	private void reqSubmitCommentAndStar() {
		CustomDialog.waitShow(mContext, getString(R.string.writecomment_comment_submitting));
		if (mItfSubmitCommentAndStar == null) {
			mItfSubmitCommentAndStar = new CommentAndStarApi(mContext, mReqSubmitCommentAndStarHandler);
		}
		// This path sends the id, the text and the fixed "5" but not mInformationType.
		mItfSubmitCommentAndStar.addCommentAndStar(mInformationId, mEditText.getText().toString(), "5");
	}

	/**
	 * Field initializers run before onCreate, so both handlers exist by the time the request
	 * methods give them to the APIs.
	 */
	public Handler mReqSubmitCommentHandler =  new CommentHandler(this);
	public Handler mReqSubmitCommentAndStarHandler = new CommentAndStarHandler(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true takes over the back key, so the caller receives RESULT_CODE_CANCEL (1)
		// instead of whatever result default back handling would leave.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(RESULT_CODE_CANCEL);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
