/*
 * Singleton that holds every download task in memory and decides which tasks run, with the tasks
 * split by state into pending, finished and stopped lists. On creation it loads saved tasks from
 * the database, checks each partial or finished file against the recorded position or size, and
 * registers a DownloadEventReceiver for the threads' broadcasts. startAllTasks starts
 * FileDownloader threads, at most two at once, keyed by url in runningThreads; the receiver
 * removes those entries when a thread reports an outcome and calls startAllTasks again. User
 * actions change an idle task directly, or ask a running task's thread through updateState and let
 * the receiver finish the work.
 */
package com.garvolio.download;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.utils.MuaApplication;
import com.utils.FileUtils;
import com.utils.Logger;
import com.utils.NetworkUtils;
import com.utils.PrefsHelper;
import com.vi.dialog.CustomDialog;
import com.vi.database.DataAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
	
	/**
	 * Action names of the local broadcasts sent by download threads; registerReceiver subscribes
	 * to all seven.
	 */
	final static String FILE_DOWNLOAD_SUC = "FILE_DOWNLOAD_SUC";
	final static String FILE_DOWNLOAD_PROCESS = "FILE_DOWNLOAD_PROCESS";
	final static String FILE_CREATE_FILED = "FILE_CREATE_FILED";
	final static String FILE_CONNECT_FAILED = "FILE_CONNECT_FAILED";
	final static String USER_PAUSE_SUC = "USER_PAUSE_SUC";
	final static String USER_REMOVE_SUC = "USER_REMOVE_SUC";
	final static String SYS_STOP_SUC = "SYS_STOP_SUC";
	
	private static DownloadManager instance = null;
	
	/**等待下载，准备状态，暂停状态的下载*/
	ArrayList pendingTasks;
	/**已下载完成的文件*/
	ArrayList finishedTasks;
	/**停止下载的文件列表*/
	private ArrayList stoppedTasks;
	/**运行中的任务*/
	Map runningThreads;
	/**
	 * Guards loadTasks so that the database is read and the receiver registered only once.
	 */
	private boolean initialized = false;
	BroadcastReceiver receiver;
	private DownloadManager(){
		loadTasks();
	}
	
	public static DownloadManager getInstance(){
		// Created lazily on first use; the constructor loads the tasks and registers the receiver.
		if(instance == null){
			instance = new DownloadManager();
		}
		return instance;
	}
	
	/**
	 * 初始化下载文件列表
	 * 状态：0、1 等待下载，2 暂停，3 下载完成，4 停止
	 */
	private synchronized void loadTasks(){
		if(!initialized){
			ArrayList dlInfoArrayList = DataAccess.getInstance().getAllDownloadInfos();
			if(dlInfoArrayList != null){
				for(DownloadTask dlInfo : (ArrayList<DownloadTask>) dlInfoArrayList){
					// A waiting task is kept as it is when its file length equals endPos, or when
					// no file exists yet. Otherwise the file is deleted and the task restarts from
					// zero in state 1. A record without a path is deleted.
					if(dlInfo.state == 0 || dlInfo.state == 1){
						String filePath = dlInfo.filePath;
						if(filePath == null){
							DataAccess.getInstance().removeDownloadInfo(dlInfo.url);
						}else{
							File tempFile = new File(filePath);
							if(tempFile != null && tempFile.exists()){
								long length = tempFile.length();
								if(length == dlInfo.endPos){
									addPending(dlInfo);
								}else{
									tempFile.delete();
									dlInfo.state = 1;
									dlInfo.startPos = 0;
									dlInfo.endPos = 0;
									DataAccess.getInstance().saveDownloadInfo(dlInfo);
									addPending(dlInfo);
								}
							}else{
								addPending(dlInfo);
							}
						}
					}else if(dlInfo.state == 2){
						// Paused tasks get the same file check, but keep state 2 when they are
						// reset.
						String filePath = dlInfo.filePath;
						if(filePath == null){
							DataAccess.getInstance().removeDownloadInfo(dlInfo.url);
						}else{
							File tempFile = new File(filePath);
							if(tempFile != null && tempFile.exists()){
								long length = tempFile.length();
								if(length == dlInfo.endPos){
									addPending(dlInfo);
								}else{
									tempFile.delete();
									dlInfo.state = 2;
									dlInfo.startPos = 0;
									dlInfo.endPos = 0;
									DataAccess.getInstance().saveDownloadInfo(dlInfo);
									addPending(dlInfo);
								}
							}else{
								addPending(dlInfo);
							}
						}
					}else if(dlInfo.state == 3){
						String filePath = dlInfo.filePath;
						if(filePath == null){
							DataAccess.getInstance().removeDownloadInfo(dlInfo.url);
						}else{
							File tmpFile = new File(filePath);
							if(tmpFile != null && tmpFile.exists()){
								long length = tmpFile.length();
								// A finished record is kept only if the file length equals
								// fileSize. Any other length deletes the file and sends the task
								// back to waiting from zero, and a missing file drops the record.
								if(length == dlInfo.fileSize){
									addFinished(dlInfo);
								}else{
									tmpFile.delete();
									dlInfo.state = 1;
									dlInfo.startPos = 0;
									dlInfo.endPos = 0;
									DataAccess.getInstance().saveDownloadInfo(dlInfo);
									addPending(dlInfo);
								}
							}else{	
								DataAccess.getInstance().removeDownloadInfo(dlInfo.url);
							}
						}
					}else if(dlInfo.state == 4){
						// Stopped tasks are listed without any file check; states outside 0 to 4
						// are skipped and their records left untouched.
						addStopped(dlInfo);
					}
				}
			}
			registerReceiver();
			initialized = true;
		}
	}
	
	/**
	 * 将一个文件添加到等待列表
	 * 
	 * @param dlInfo
	 */
	private void addPending(DownloadTask dlInfo) {
		// Lists are created lazily, so each stays null until something is added, and the finders
		// treat null as empty. A url already in the list is not added twice, whatever its state.
		if (pendingTasks == null)
			pendingTasks = new ArrayList();

		DownloadTask t = findPendingTask(dlInfo.url);
		if (t == null) {
			pendingTasks.add(dlInfo);
		}
	}

	/**
	 * 将一个文件添加到完成列表
	 * 
	 * @param dlInfo
	 */
	void addFinished(DownloadTask dlInfo) {
		if (finishedTasks == null)
			finishedTasks = new ArrayList();

		// Duplicate urls are ignored, so the first task object for a url stays in the list.
		DownloadTask t = findFinishedTask(dlInfo.url);
		if (t == null) {
			finishedTasks.add(dlInfo);
		}
	}
	/**
	 * 将一个文件添加到停止列表
	 * @param dlInfo
	 */
	private void addStopped(DownloadTask dlInfo){
		if(stoppedTasks == null){
			stoppedTasks = new ArrayList();
		}
		DownloadTask t = findStoppedTask(dlInfo.url);
		if(t == null){
			stoppedTasks.add(dlInfo);
		}
	}
	
	/**
	 * 开启下载任务
	 */
	public void startAllTasks(){
		Logger.log("dl","onStart--->startAllTask");
		// Nothing starts without a task in state 0 or 1, or when the network status is anything
		// but -1002.
		if(!hasPendingTasks()){
			return;
		}
		if(NetworkUtils.getNetworkStatus() == -1002){
			if(runningThreads == null){
				runningThreads = new ConcurrentHashMap();
			}
			// 最多同时运行两个下载任务
			if (runningThreads.size() < 2 && runningThreads.size() < pendingTasks.size()) {
				final DownloadTask dlInfo = this.pickNextTask();
				if (dlInfo != null) {
					/**在wifi，移动连接时询问是否续传*/
					boolean flag = false;
					int resId4Msg = 0;
					int autoGprs = PrefsHelper.getInstance(MuaApplication.getInstance()).getInt("autoGprs");
					int autoWifi = PrefsHelper.getInstance(MuaApplication.getInstance()).getInt("autoWifi");
					// Confirmation is asked on a mobile connection unless autoGprs is 2, and on
					// Wi-Fi unless autoWifi is 2; only when neither applies does the task start at
					// once.
					if(NetworkUtils.isWifiDisconnected() && 2 != autoGprs){///用户GRPS流量
						flag = true;
						resId4Msg = 2131230938;
					}else if(NetworkUtils.isWifiConnected() && 2 != autoWifi){///用户WIFI流量
						flag = true;
						resId4Msg = 2131230939;
					}
					
					if(flag){
						// The dialog's listener starts the task and continues scheduling, so
						// nothing more starts in this call; an exception while showing the dialog
						// is caught and the task stays waiting.
						try{
							CustomDialog.askShow(MuaApplication.getInstance().getTopContext(), 
									MuaApplication.getInstance().getString(2131230936), 
									String.format(MuaApplication.getInstance().getString(resId4Msg), dlInfo.fileName), 
									new StartTaskListener(this,dlInfo));
						}catch(Exception e){}
					}else{
						FileDownloader fd = new FileDownloader(dlInfo);
						// Put in the map before start, so that pickNextTask skips it and the slot
						// count includes it on the recursive call.
						runningThreads.put(dlInfo.url, fd);
						fd.start();
						// Recursion fills the second slot; it ends when two tasks run, no
						// candidate remains or a dialog is shown.
						startAllTasks();
					}
				}
			}
		}
	}
	/**
	 * 按照优先级挑选一个任务
	 * 
	 * @return
	 */
	private DownloadTask pickNextTask() {
		// Picks the waiting, non-running task with the highest retryCount above 0, and ties go to
		// the earliest in the list: counts 5, 2 and 5 pick the first. Tasks at 0 are never picked.
		DownloadTask next = null;
		int l = 0;
		for (DownloadTask dlInfo : (ArrayList<DownloadTask>) pendingTasks) {
			if ((dlInfo.state == 0 || dlInfo.state == 1)
					&& !runningThreads.containsKey(dlInfo.url)) {
				if (dlInfo.retryCount > l) {
					next = dlInfo;
					l = dlInfo.retryCount;
				}
			}
		}
		return next;
	}
	
	/**
	 * 查询是否有等待，准备的下载任务
	 * @return
	 */
	public boolean hasPendingTasks(){
		// Paused tasks sit in this list too, so only states 0 and 1 count.
		if(pendingTasks != null && pendingTasks.size() > 0){
			for(DownloadTask dlInfo : (ArrayList<DownloadTask>)pendingTasks){
				if ((dlInfo.state == 0 || dlInfo.state == 1)){
					return true;
				}
			}
		}
		return false;
	}
	
	public ArrayList getPendingTasks(){
		// A new list is returned, so adding to it or removing from it leaves pendingTasks
		// unchanged; the task objects inside are shared.
		ArrayList list = new ArrayList();
		if(pendingTasks != null && pendingTasks.size() > 0){
			list.addAll(pendingTasks);
		}
		return list;
	}
	
	/**
	 * 停止所有下载任务
	 */
	public void stopAllTasks(){
		// Only asks each running thread to stop with state 5; the map entries and task states are
		// left for the receiver to handle.
		if(runningThreads != null && runningThreads.size() >0){
			Set keys = runningThreads.keySet();
			for(Object key : keys){
				FileDownloader fd = (FileDownloader)runningThreads.get(key);
				fd.updateState(5);
			}
		}
	}
	
	/**
	 * 添加下载任务
	 * @param task
	 */
	public void addNewTask(DownloadTask task){
		// Only urls absent from pendingTasks are added, so a finished url can be downloaded again
		// while a pending duplicate is ignored. Any file already at the target path is deleted,
		// and the task is saved in state 1 from zero. It starts only when startAllTasks next runs.
		if (findPendingTask(task.url) == null) {
			Logger.log("dl","addNewTask--->"+task.fileName);
			task.startPos = 0;
			task.endPos = 0;
			task.state = 1;
			task.filePath = FileUtils.buildFilePath(DownloadLauncher.getDownloadDir(),task.fileName);
			File tempFile = new File(task.filePath);
			if(tempFile != null && tempFile.exists()){
				tempFile.delete();
			}
			DataAccess.getInstance().saveDownloadInfo(task);
			addPending(task);
			sendOperateBroadcast(task.url);
			sendSecAddNotify();
		}
	}
	
	/**
	 * 暂停下载任务
	 * @param url
	 */
	public void pauseTask(String url){
		// Only a waiting task can be paused. A running one is told through updateState(1) and
		// keeps its state until the receiver handles USER_PAUSE_SUC; an idle one is set to 2 and
		// saved at once.
		DownloadTask dlInfo = findWaitingTask(url);
		if (dlInfo != null) {
			if (runningThreads != null && runningThreads.containsKey(url)) {
				FileDownloader fd = (FileDownloader) runningThreads.get(url);
				fd.updateState(1);
			} else {
				dlInfo.state = 2;
				DataAccess.getInstance().saveDownloadInfo(dlInfo);
				sendStateBroadcast(url);
			}
		}
	}
	
	/**
	 * 启动下载任务
	 * @param url
	 */
	public void resumeTask(String url){
		// Only a paused task resumes. retryCount is reset to 5, so a task paused after using up
		// its retries can be picked again.
		DownloadTask dlInfo = findPausedTask(url);
		if (dlInfo != null) {
			dlInfo.state = 1;
			dlInfo.retryCount = 5;
			DataAccess.getInstance().saveDownloadInfo(dlInfo);
			sendStateBroadcast(url);
			startAllTasks();
		}
	}
	
	/**
	 * 在等待列表中查询一个任务
	 * @param url
	 * @return
	 */
	public DownloadTask findWaitingTask(String url){
		// Null or blank urls return null. Only states 0 and 1 match, unlike findPendingTask, which
		// matches any state in the same list.
		if (url != null && url.trim().length() > 0) {
			if (pendingTasks != null && pendingTasks.size() > 0) {
				for (DownloadTask dlInfo : (ArrayList<DownloadTask>) pendingTasks) {
					if ((dlInfo.state == 0 || dlInfo.state == 1)
							&& dlInfo.url.equals(url)) {
						return dlInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 在暂停列表中查询一个任务
	 * @param url
	 * @return
	 */
	public DownloadTask findPausedTask(String url){
		if (url != null && url.trim().length() > 0) {
			if (pendingTasks != null && pendingTasks.size() > 0) {
				for (DownloadTask dlInfo : (ArrayList<DownloadTask>) pendingTasks) {
					if (dlInfo.state == 2 && dlInfo.url.equals(url)) {
						return dlInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 在等待列表中查询一个任务
	 * @param url
	 * @return
	 */
	public DownloadTask findPendingTask(String url){
		if (url != null && url.trim().length() > 0) {
			if (pendingTasks != null && pendingTasks.size() > 0) {
				for (DownloadTask dlInfo : (ArrayList<DownloadTask>) pendingTasks) {
					if (dlInfo.url.equals(url)) {
						return dlInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 在完成列表中查询一个任务
	 * @param url
	 * @return
	 */
	public DownloadTask findFinishedTask(String url){
		if (url != null && url.trim().length() > 0) {
			if (finishedTasks != null && finishedTasks.size() > 0) {
				for (DownloadTask dlInfo : (ArrayList<DownloadTask>) finishedTasks) {
					if (dlInfo.url.equals(url)) {
						return dlInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 在停止列表中查询一个任务
	 * @param url
	 * @return
	 */
	public DownloadTask findStoppedTask(String url){
		if (url != null && url.trim().length() > 0) {
			if (stoppedTasks != null && stoppedTasks.size() > 0) {
				for (DownloadTask dlInfo : (ArrayList<DownloadTask>) stoppedTasks) {
					if (dlInfo.url.equals(url)) {
						return dlInfo;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 按照URL删所有列表中的任务
	 * @param url
	 */
	public void removeTask(String url){
		// A running task is removed by its own thread through updateState(3), and the receiver
		// cleans up on USER_REMOVE_SUC. Otherwise the file, list entry and record are deleted
		// here. Stopped tasks are not searched.
		DownloadTask dlInfo = findPendingTask(url);
		if (dlInfo != null) {
			//运行中的任务由下载线程完成删除
			if (runningThreads != null && runningThreads.containsKey(url)) {
				FileDownloader fd = (FileDownloader) runningThreads.get(url);
				fd.updateState(3);
			} else {
				FileUtils.deleteFile(dlInfo.filePath);
				pendingTasks.remove(dlInfo);
				DataAccess.getInstance().removeDownloadInfo(url);
				sendOperateBroadcast(url);
				sendSecDelNotify();
			}
		} else {
			DownloadTask dlinfo = findFinishedTask(url);
			if (dlinfo != null) {
				finishedTasks.remove(dlinfo);
				FileUtils.deleteFile(dlinfo.filePath);
				DataAccess.getInstance().removeDownloadInfo(url);
				sendOperateBroadcast(url);
				sendSecDelNotify();
			}
		}
	}
	
	public boolean isRunning(String url){
		if(url != null && runningThreads != null && runningThreads.containsKey(url)){
			return true;
		}
		return false;
	}
	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Registered with LocalBroadcastManager, so only broadcasts sent within this process reach
		// the receiver.
		IntentFilter filter = new IntentFilter();
		/**写临时文件错误*/
		filter.addAction(FILE_CREATE_FILED);
		/**连接错误*/
		filter.addAction(FILE_CONNECT_FAILED);
		/**文件下载中*/
		filter.addAction(FILE_DOWNLOAD_PROCESS);
		/**传输完成*/
		filter.addAction(FILE_DOWNLOAD_SUC);
		/**下载暂停成功*/
		filter.addAction(USER_PAUSE_SUC);
		/**移除文件*/
		filter.addAction(USER_REMOVE_SUC);
		/**系统停止文件下载*/
		filter.addAction(SYS_STOP_SUC);
		receiver = new DownloadEventReceiver(this);
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).registerReceiver(
						receiver, filter);
	}
	
	/**向UI发送文件处理状态改变的广播*/
	final void sendOperateBroadcast(String url){
		// Sent when a task's list membership changes: added, removed, finished or stopped by the
		// system.
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setAction("UI_DOWNLOAD_OPERATE");
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).sendBroadcast(
						intent);
	}
	
	/**向UI发送文件下载进度的广播*/
	final void sendStateBroadcast(String url){
		// Progress goes out as UI_DOWNLOAD_PROCESS from the receiver; this action is sent on
		// pause, on resume and on failed retries.
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setAction("UI_DOWNLOAD_STATE");
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).sendBroadcast(
						intent);
	}
	
	/**
	 * Carries no url and follows each successful download; the add and delete variants follow
	 * additions and removals.
	 */
	final void sendSecNotify(){
		Intent intent = new Intent();
		intent.setAction("UI_DOWNLOAD_SEC_NFY");
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).sendBroadcast(
						intent);
	}
	
	private void sendSecAddNotify(){
		Intent intent = new Intent();
		intent.setAction("UI_DOWNLOAD_SEC_ADD_NFY");
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).sendBroadcast(
						intent);
	}
	
	final void sendSecDelNotify(){
		Intent intent = new Intent();
		intent.setAction("UI_DOWNLOAD_SEC_DEL_NFY");
		LocalBroadcastManager
				.getInstance(MuaApplication.getInstance()).sendBroadcast(
						intent);
	}
}
