/*
 * Takes a square image in steps that must run in order. startCamera writes to head.jpg in the
 * external cache, or startGallery returns a picked Uri. cropSavedHead or cropFromIntent then sends
 * that image to the system crop activity, which writes c_head.jpg. Finally checkAndResize reports
 * through the Handler, resizing on a background thread when the file is over 200 KB. It does
 * nothing until a crop has set cropUri.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.vi.event.EventType;

import java.io.File;

public class ImagePicker {
	
	private File headFile;
	private Activity activity;
	private int outputWidth;
	private int outputHeight;
	/**
	 * This is static, so the latest crop target is shared by every instance and outlives any one
	 * picker.
	 */
	public static Uri cropUri;
	Handler handler;

	public ImagePicker(Activity activity, Handler handler, int outputX, int outputY) {
		this.outputWidth = outputX;
		this.outputHeight = outputY;
		this.handler = handler;
		this.activity = activity;
		headFile = new File(activity.getExternalCacheDir(), "head.jpg");
	}
	
	public void startCamera(int requestCode) {
		// Deleting the old capture first means headFile exists afterwards only if the camera wrote
		// a new one, which cropSavedHead checks.
		if(headFile != null && headFile.exists()) {
			headFile.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile)); 
	      
	    activity.startActivityForResult(intent, requestCode);
	}

	public void startGallery(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		
		activity.startActivityForResult(intent, requestCode);
	}
	
	private void startCrop(Uri uri, float outputX, float outputY, String name, int requestCode) {
		cropUri = Uri.fromFile(new File(activity.getExternalCacheDir(), "c_"+name+".jpg"));

		String file = cropUri.getPath();
		// 先将本地环境内的同名图片删除，以免用于下面图片保存时产生冲突
		File existedFile = new File(file);
		if (existedFile.exists()) {
			existedFile.delete();
		}
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// An aspect of 1:1 forces a square selection, while outputX and outputY set the pixel
		// size.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Crop apps read the output size as ints.
		intent.putExtra("outputX", (int) outputX);
		intent.putExtra("outputY", (int) outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		// With return-data false, the crop app writes to EXTRA_OUTPUT instead of returning a
		// bitmap in the result.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public void cropSavedHead(int requestCode) {
		if(headFile != null && headFile.exists()) {
			startCrop(Uri.fromFile(new File(activity.getExternalCacheDir(),
					"head.jpg")), outputWidth, outputHeight, "head", requestCode);
		}
	}

	public void cropFromIntent(Intent data, int requestCode) {
		if (data != null) {
			// A gallery result carries the chosen image's Uri in getData(); a null Intent is
			// ignored.
			startCrop(data.getData(), outputWidth, outputHeight, "head", requestCode);
		}
	}

	public void checkAndResize() {

		// The limit is 200 KB, i.e. 204800 bytes, the same limit ImageResizeTask passes.
		final int MAX_HEAD_SIZE = 1024 * 200;
		Message msg = Message.obtain();
		if(cropUri != null) {
			String file = cropUri.getPath();
			final File srcFile = new File(file);
			if (srcFile != null && srcFile.exists()) {
				final long MAX_SIZE = MAX_HEAD_SIZE;
				Logger.log("mua","UpHead-resize: MAX SIZE="+MAX_SIZE+" byte");
				Logger.log("mua","UpHead-resize: srcFile SIZE="+srcFile.length()+" byte" );
				// Over the limit, RESIZE_START is sent now and the task sends RESIZE_SEC or
				// RESIZE_ERR later. Otherwise RESIZE_SEC carries the path at once.
				if (srcFile.length() > MAX_SIZE) { 
					msg.what = EventType.RESIZE_START;
					handler.sendMessage(msg);
					new Thread(new ImageResizeTask(this, file, srcFile)).start();
				} else {
					msg.what = EventType.RESIZE_SEC;
					msg.obj = file;
					handler.sendMessage(msg);
				}
			} else {
				// A missing crop output reports RESIZE_ERR with the expected path.
				msg.what = EventType.RESIZE_ERR;
				msg.obj = file;
				handler.sendMessage(msg);
			}
		}
	}

}
