/*
 * Reacts to ImagePicker's resize events for UpheadActivity. When a resize succeeds, a worker
 * thread copies between a fixed saveHead.jpg path in the external cache and the crop file. It
 * reports start, success or failure to mUpHeadHandler. A resize start shows a wait text built from
 * two strings and a number. A resize error opens an alert with an OK button.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.utils.FileUtils;
import com.utils.ImagePicker;
import com.vi.dialog.CustomDialog;
import com.vi.event.EventType;

class UpheadHandler extends Handler {
	final UpheadActivity activity;

	UpheadHandler(UpheadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Runs for every message, so a message with any other what value only closes the wait
		// dialog; the first two cases then open a new one.
		CustomDialog.cancelWait();
		switch (msg.what) {
		// 裁图完成：保存头像文件
		case EventType.RESIZE_SEC:
			CustomDialog.waitShow(activity.mContext, activity.mContext.getString(R.string.uphead_save_process));
			new Thread(new Runnable() {
				public void run() {
					// sendEmptyMessage queues the message to the handler's own thread, so the
					// dialog work in UpheadUploadHandler runs there and not on this worker.
					activity.mUpHeadHandler.sendEmptyMessage(UpheadActivity.MSG_TYPE_SAVE_START);
					String upheadSavePath = activity.mContext.getExternalCacheDir() + "/saveHead.jpg";
					// Any file left at the path from an earlier save is deleted before the copy.
					if (FileUtils.exists(upheadSavePath)) {
						FileUtils.deleteFile(upheadSavePath);
					}

					// The copy's boolean result alone decides whether SAVE_SEC or SAVE_ERR is
					// sent.
					boolean ret = FileUtils.copy(upheadSavePath, ImagePicker.cropUri.getPath());
					if (ret) {
						activity.mUpHeadHandler.sendEmptyMessage(UpheadActivity.MSG_TYPE_SAVE_SEC);
					} else {
						activity.mUpHeadHandler.sendEmptyMessage(UpheadActivity.MSG_TYPE_SAVE_ERR);
					}
				}
			}).start();

			break;
		case EventType.RESIZE_START:
			StringBuffer strAlertMsg = new StringBuffer(activity.mContext.getString(R.string.uphead_size_too_big));
			// The wait text is the first string, the literal number 200, then the second string.
			strAlertMsg.append(200L).append(activity.mContext.getString(R.string.uphead_size_too_big2));
			CustomDialog.waitShow(activity.mContext, strAlertMsg.toString());
			
			break;
		case EventType.RESIZE_ERR:
			// The OK listener is empty, so the button only closes the alert.
			new AlertDialog.Builder(activity.mContext)
					.setTitle(activity.mContext.getString(R.string.uphead_img_size_too_big))
					.setPositiveButton(activity.mContext.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
			break;
		}
	}

}
