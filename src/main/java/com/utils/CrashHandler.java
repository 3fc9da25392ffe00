/*
 * Installs a process-wide uncaught-exception handler that builds a plain-text crash report and
 * writes it through CrashLogWriter, then passes the exception on to whatever handler was installed
 * before. The report holds a timestamp, app version, device model, Android release and the full
 * stack trace. getInstance must have run with a Context before any crash, since handleException
 * reads the stored context. The report is built and written on the crashing thread.
 */
package com.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	/**
	 * Creates the shared instance lazily but re-runs init on every call, so the stored Context is
	 * replaced by the latest caller's and the handler is registered again each time.
	 */
	public static CrashHandler getInstance(Context context) {
		if (instance == null)
			instance = new CrashHandler();
		instance.init(context);
		return instance;
	}

	/**
	 * Stays null if no handler was set before this one, and then uncaughtException forwards
	 * nothing.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private void init(Context context) {
		this.context = context;
		// Every screen calls this; the handler that was in place before this one is kept.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable th) {

		// handleException always returns false, so the crash reaches defaultHandler whenever one
		// was saved.
		if (!handleException(thread, th) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, th);
		}
	}

	private Throwable throwable;

	private boolean handleException(Thread thread, Throwable th) {
		this.throwable = th;
		PackageManager pm = context.getPackageManager();
		// Two spaces separate the date from the time in the report.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		String time = format.format(new Date(System.currentTimeMillis()));
		StringBuilder sb = new StringBuilder();
		// log时间
		sb.append("##TIME##\n");
		sb.append("Time: " + time + "\n");
		sb.append("##END##\n\n");
		// 设备信息
		sb.append("##Device##\n");
		// If the package lookup fails, the version lines are left out and the report goes on with
		// the device fields.
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			sb.append("Version Code: " + pi.versionCode + "\n");
			sb.append("Version Name: " + pi.versionName + "\n");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sb.append("Product Model: " + Build.MODEL + "\n");
		sb.append("Android Version: " + Build.VERSION.RELEASE + "\n");
		sb.append("##END##\n\n");
		// 异常信息
		sb.append("##EXEC##\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		this.throwable.printStackTrace(printWriter);
		sb.append(writer.toString());
		sb.append("##END##\n\n");
		
		// The log is written before the exception goes on to the system's handler, which ends the
		// app.
		CrashLogWriter tmpWriter = new CrashLogWriter(context, sb.toString());
		tmpWriter.run();

		return false;
	}
}
