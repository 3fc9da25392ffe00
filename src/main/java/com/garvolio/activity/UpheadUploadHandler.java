/*
 * Gets the save-step messages from UpheadHandler's worker thread and the upload replies from
 * PhotoUploadApi, since the API is built with this same handler. A save success starts the upload
 * of the cropped file. HTTP_SEC hands its String to requestPhotoUpload. A parsed success shows a
 * toast and finishes the activity. A save error or any HTTP or parser error closes the wait dialog
 * and shows the failure toast.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.utils.ImagePicker;
import com.vi.api.PhotoUploadApi;
import com.vi.dialog.CustomDialog;
import com.vi.dialog.CustomToast;
import com.vi.event.EventType;

import java.io.File;

class UpheadUploadHandler extends Handler {
	final UpheadActivity activity;

	UpheadUploadHandler(UpheadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UpheadActivity.MSG_TYPE_SAVE_START:
			// Opens the upload wait text as soon as the worker starts the save, before the copy
			// finishes.
			CustomDialog.waitShow(activity.mContext, activity.getString(R.string.uphead_upload_process));
			break;
		case UpheadActivity.MSG_TYPE_SAVE_SEC:
			// A new upload API is created per save, so mItfUphead is only non-null once a saved head has
			// arrived.
			activity.mItfUphead = new PhotoUploadApi(activity.mContext, activity.mUpHeadHandler);
			// The file uploaded is the crop path from ImagePicker, read again here.
			activity.mItfUphead.uploadPhoto(new File(ImagePicker.cropUri.getPath()));
			break;
		case UpheadActivity.MSG_TYPE_SAVE_ERR:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.uphead_upload_fail),
					Toast.LENGTH_SHORT);
			break;
		case EventType.HTTP_SEC:
			// Relies on MSG_TYPE_SAVE_SEC having set mItfUphead before the API posts what 2.
			activity.mItfUphead.requestPhotoUpload((String) msg.obj);
			break;
		// 请求成功确认
		case EventType.PARSER_SEC:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.uphead_upload_success),
					Toast.LENGTH_SHORT);
			// The activity finishes only after a parsed success; on any failure it stays open.
			activity.finish();
			break;
		// 请求异常
		case EventType.HTTP_ERR:
		case EventType.HTTP_RED:
		case EventType.PARSER_ERR:
			CustomDialog.cancelWait();
			CustomToast.show(activity.mContext, activity.getString(R.string.uphead_upload_fail),
					Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

}
