/*
 * Writes one crash report string to a fixed-name file at the root of external storage, replacing
 * any earlier report. CrashHandler calls run directly, so the write happens on the calling thread,
 * and nothing is written when storage is not mounted.
 */
package com.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

class CrashLogWriter implements Runnable {

	private String logFileName = "mua_uncatchexce.log";
	private String content;
	boolean running;
	private Context context;

	CrashLogWriter(Context context, String content) {
		this.content = content;
		running = true;
		this.context = context;
	}

	DialogInterface.OnClickListener exitListener = new ExitOnClickListener(this);

	@Override
	public void run() {
		writeLog();
	}

	private void writeLog() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = Environment.getExternalStorageDirectory();
				File logfile = new File(file, logFileName);

				// Deleting first and then opening in append mode leaves the file holding only this
				// report.
				if (logfile.exists()) {
					logfile.delete();
				}
				FileOutputStream fos = new FileOutputStream(logfile, true);
				OutputStreamWriter writer = new OutputStreamWriter(fos, "gb2312");
				writer.write(content);
				writer.flush();
				writer.close();
				fos.close();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}
}
