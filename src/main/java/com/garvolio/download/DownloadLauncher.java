/*
 * Static entry points the UI calls to drive downloads. Each method sends DownloadService an intent
 * whose "action" extra selects the operation, and every method except addTask also sets a "url"
 * extra naming the task. Adding first registers the task with DownloadManager and then asks the
 * service to start pending tasks.
 */
package com.garvolio.download;

import android.content.Context;
import android.content.Intent;

import com.garvolio.services.DownloadService;
import com.utils.MuaApplication;
import com.utils.FileUtils;
import com.utils.PrefsHelper;
import com.utils.StringUtils;

public class DownloadLauncher {

	/**
	 * Builds the download folder from FileUtils.downloadDir, adding the saved "telephone"
	 * preference and a slash when it is not blank; with a blank value the base folder is used.
	 */
	public static String getDownloadDir(){
		String telephone = PrefsHelper.getInstance(MuaApplication.getInstance()).getString("telephone");
		StringBuffer buffer = new StringBuffer(FileUtils.downloadDir);
		if(!StringUtils.isBlank(telephone)){
			buffer.append(telephone);
			buffer.append("/");
		}
		return buffer.toString();
	}
	
	/**
	 * 开启一个新的下载任务
	 * @param context
	 * @param task
	 */
	public static void addTask(Context context,DownloadTask task){
		// Registering before starting the service lets action 4 find the new task already pending;
		// addNewTask ignores a url that is already pending.
		DownloadManager.getInstance().addNewTask(task);
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra("action", 4);
		context.startService(intent);
	}
	
	/**
	 * 通过url删除下载任务
	 * @param context
	 * @param url
	 */
	public static void removeTask(Context context,String url){
		Intent intent = new Intent(context,DownloadService.class);
		// Action codes read by DownloadService: 1 pause, 2 resume, 3 remove, 4 start pending
		// tasks.
		intent.putExtra("action", 3);
		intent.putExtra("url", url);
		context.startService(intent);
	}
	
	/**
	 * 暂停执行中的任务
	 * @param context
	 * @param url
	 */
	public static void pauseTask(Context context,String url){
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra("action", 1);
		intent.putExtra("url", url);
		context.startService(intent);
	}
	
	/**
	 * 恢复已暂停的文件任务
	 * @param context
	 * @param url
	 */
	public static void startTask(Context context,String url){
		Intent intent = new Intent(context,DownloadService.class);
		intent.putExtra("action", 2);
		intent.putExtra("url", url);
		context.startService(intent);
	}
}
