/*
 * Handles the replies of the feedback request for SuggestActivity. An HTTP_SEC message hands its
 * String back to the activity's FeedbackApi through requestInBackground. A parsed success closes
 * the wait dialog and shows a success dialog tied to the activity. Each error closes the wait
 * dialog and shows the network error toast.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

class SuggestHandler extends Handler {
	final SuggestActivity activity;

	SuggestHandler(SuggestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case EventType.HTTP_SEC:
			activity.mItfAddUserFeedbac.requestInBackground((String) msg.obj);
			break;
		// 请求成功确认
		case EventType.PARSER_SEC:
			CustomDialog.cancelWait();
			CustomDialog.retDialogShow(activity.mContext, activity.getString(R.string.suggest_suggestion_submit_success), activity);
			break;
		// 请求异常
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.global_toast_network_error),
					Toast.LENGTH_SHORT);
			break;
		// PARSER_ERR has its own case but does the same as the HTTP errors above, including the
		// network error text.
		case EventType.PARSER_ERR:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.global_toast_network_error),
					Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

}
