/*
 * Background job that calls FileUtils.resizeToLimit on the cropped file with a 204800-byte limit.
 * It reports RESIZE_SEC with the path, or RESIZE_ERR after deleting the file, through the picker's
 * Handler.
 */
package com.utils;

import android.os.Message;

import com.vi.event.EventType;

import java.io.File;

class ImageResizeTask implements Runnable {

	final ImagePicker picker;
	private final String path;
	private final File file;
	
	ImageResizeTask(ImagePicker picker, String path, File file)
	{
		this.picker = picker;
		this.path = path;
		this.file = file;
	}
	
	@Override
	public void run() {
		Message msg = Message.obtain();
		boolean ok = FileUtils.resizeToLimit(path, 204800L);
		if (!ok) {
			msg.what = EventType.RESIZE_ERR;
			if (file != null && file.exists()) {
				file.delete();
			}
		} else {
			msg.what = EventType.RESIZE_SEC;
			msg.obj = path;
		}
		picker.handler.sendMessage(msg);
	}

}
