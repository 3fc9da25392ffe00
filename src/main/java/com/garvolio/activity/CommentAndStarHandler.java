/*
 * Handles the replies of the comment-and-star request for WriteCommentActivity. An HTTP_SEC
 * message carries a String that goes back to the activity's CommentAndStarApi through
 * requestInBackground. A parsed success closes the wait dialog, sets RESULT_CODE_OK and shows a
 * success dialog. HTTP_ERR, HTTP_RED and PARSER_ERR close the wait dialog and toast the failure
 * text.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

class CommentAndStarHandler extends Handler {
	final WriteCommentActivity activity;

	CommentAndStarHandler(WriteCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.HTTP_SEC:
			// mItfSubmitCommentAndStar is assigned in reqSubmitCommentAndStar when the API is
			// built with this handler, so it is set before the API can post here.
			activity.mItfSubmitCommentAndStar.requestInBackground((String) msg.obj);
			break;
		// 请求成功确认
		case EventType.PARSER_SEC:
			CustomDialog.cancelWait();
			// The result is set before the dialog is shown, so the caller gets RESULT_CODE_OK
			// whenever the activity passed to retDialogShow finishes.
			activity.setResult(WriteCommentActivity.RESULT_CODE_OK);
			CustomDialog.retDialogShow(activity.mContext, activity.getString(R.string.writecomment_comment_submit_success), activity);
			break;
		// 请求异常
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
		case EventType.PARSER_ERR:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.writecomment_comment_submit_fail),
					Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

}
