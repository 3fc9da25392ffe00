/*
 * Reacts to the local broadcasts that download threads send, and keeps the DownloadManager's
 * lists, the database and the UI in step with them. Each action reads the "url" extra and does
 * nothing if the extras or the url are missing. Outcome events (failure, success, pause, removal,
 * system stop) first drop the url from the manager's running map. They then update the task and
 * call startAllTasks, so the freed slot goes to the next waiting task. Progress events are only
 * relayed to the UI under a new action.
 */
package com.garvolio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.utils.MuaApplication;
import com.utils.FileUtils;
import com.utils.Logger;
import com.utils.ToastUtils;
import com.vi.database.DataAccess;

/**
 * 文件下载广播接收处理实现
 * 
 */
class DownloadEventReceiver extends BroadcastReceiver {

	/**
	 * Manager whose pendingTasks, finishedTasks and runningThreads this receiver changes directly.
	 */
	final DownloadManager manager;

	DownloadEventReceiver(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.FILE_CREATE_FILED.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					Logger.log("dl", new StringBuilder(url)
							.append("--->下载失败，文件目录创建不成功").toString());
					// The slot must be freed before startAllTasks runs, because startAllTasks
					// starts nothing while two urls are in the running map.
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					// Only a task still in state 0 or 1 is found here; one the user paused or
					// removed in the meantime is left alone.
					DownloadTask dlInfo = manager.findWaitingTask(url);
					if (dlInfo != null) {
						Logger.log("dl",
								"--->>下载失败，文件目录创建不成功-->"+dlInfo.retryCount);
						// Each failure costs one retry. With retryCount 3 the task drops to 2,
						// stays waiting and gets a state broadcast. With retryCount 1 it drops to
						// 0 and is paused with a toast, and pickNextTask skips counts that are not
						// above 0.
						dlInfo.retryCount--;
						if(dlInfo.retryCount > 0){
							manager.sendStateBroadcast(url);
						}else{
							manager.pauseTask(url);
							ToastUtils.show(MuaApplication.getInstance().getTopContext(),
									MuaApplication.getInstance().getString(2131230940),
									Toast.LENGTH_LONG);
						}
					}
					// Runs even when no waiting task matched, so scheduling continues after any
					// failure of this kind.
					manager.startAllTasks();
				}
			}
		} else if (DownloadManager.FILE_CONNECT_FAILED.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					Logger.log("dl", new StringBuilder(url)
							.append("--->下载失败，文件访问不到").toString());
					// Same retry handling as the create failure, except that the toast puts the
					// file name first.
					DownloadTask dlInfo = manager.findWaitingTask(url);
					if (dlInfo != null) {
						Logger.log("dl",
								"--->下载失败，文件访问不到-->"+dlInfo.retryCount);
						dlInfo.retryCount--;
						if(dlInfo.retryCount > 0){
							manager.sendStateBroadcast(url);
						}else{
							manager.pauseTask(url);
							ToastUtils.show(MuaApplication.getInstance().getTopContext(),
									new StringBuilder(String.valueOf(dlInfo.fileName))
											.append(MuaApplication.getInstance().getString(2131230940))
											.toString(), Toast.LENGTH_LONG);
						}
						// Unlike the create-failure branch, scheduling resumes here only when a
						// waiting task was found.
						manager.startAllTasks();
					}
				}
			}
		} else if (DownloadManager.FILE_DOWNLOAD_PROCESS.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					// getInt yields 0 when a key is absent, so a broadcast without speed or
					// position still relays zeros.
					int downloadSpeed = extras.getInt("downloadSpeed");
					int endPost = extras.getInt("endPos");
					// Progress is only forwarded under UI_DOWNLOAD_PROCESS; the task and the
					// running map are not touched.
					Intent bIntent = new Intent();
					bIntent.setAction("UI_DOWNLOAD_PROCESS");
					bIntent.putExtra("url", url);
					bIntent.putExtra("downloadSpeed", downloadSpeed);
					bIntent.putExtra("endPos", endPost);
					LocalBroadcastManager.getInstance(
							MuaApplication.getInstance()).sendBroadcast(
									bIntent);
				}
			}
		} else if (DownloadManager.FILE_DOWNLOAD_SUC.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					// Looked up in any state, so the download is recorded as finished even if its
					// state changed while it ran.
					DownloadTask dlInfo = manager.findPendingTask(url);
					if (dlInfo != null) {
						Logger.log("dl", new StringBuilder(
								String.valueOf(dlInfo.fileName)).append("--->文件下载成功").toString());
						// Moved from the pending list to the finished list with state 3, and its
						// database record is dropped; addFinished ignores it if the url is already
						// finished.
						manager.pendingTasks.remove(dlInfo);
						dlInfo.state = 3;
						manager.addFinished(dlInfo);
						DataAccess.getInstance().removeDownloadInfo(url);
						ToastUtils.show(MuaApplication.getInstance().getTopContext(), new StringBuilder(String.valueOf(dlInfo.fileName)).append(MuaApplication.getInstance().getString(2131230924)).toString(), Toast.LENGTH_LONG);
					}
					manager.sendSecNotify();
					manager.sendOperateBroadcast(url);
					manager.startAllTasks();
				}
			}
		} else if (DownloadManager.USER_PAUSE_SUC.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					// Found only while still in state 0 or 1; pauseTask leaves a running task's
					// state unchanged until this confirmation arrives.
					DownloadTask dlInfo = manager.findWaitingTask(url);
					if (dlInfo != null) {
						Logger.log("dl", new StringBuilder(
								String.valueOf(dlInfo.fileName)).append("--->文件暂停成功").toString());
						// State 2 keeps it in pendingTasks but out of reach of pickNextTask and
						// hasPendingTasks, and the saved record lets loadTasks restore it as
						// paused.
						dlInfo.state = 2;
						DataAccess.getInstance().saveDownloadInfo(dlInfo);
					}
					manager.sendStateBroadcast(url);
					manager.startAllTasks();
				}
			}
		} else if (DownloadManager.USER_REMOVE_SUC.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");
				if (url != null) {
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					// Searched first in the pending list, then in the finished list, and removed
					// from whichever holds it.
					DownloadTask dlInfo = manager.findPendingTask(url);
					if (dlInfo != null) {
						manager.pendingTasks.remove(dlInfo);
					} else {
						dlInfo = manager.findFinishedTask(url);
						if (dlInfo != null) {
							manager.finishedTasks.remove(dlInfo);
						}
					}
					// File and record are deleted only when a list held the url; the UI broadcasts
					// and scheduling happen either way.
					if (dlInfo != null) {
						Logger.log("dl", new StringBuilder(
								String.valueOf(dlInfo.fileName)).append("--->文件删除成功").toString());
						FileUtils.deleteFile(dlInfo.filePath);
						DataAccess.getInstance().removeDownloadInfo(url);
					}
					manager.sendOperateBroadcast(url);
					manager.sendSecDelNotify();
					manager.startAllTasks();
				}
			}
		} else if (DownloadManager.SYS_STOP_SUC.equals(action)) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				String url = extras.getString("url");

				if (url != null) {
					if (manager.runningThreads != null
							&& manager.runningThreads.containsKey(url)) {
						manager.runningThreads.remove(url);
					}
					// System stop frees the slot and notifies the UI; task state is left as it
					// was. The restart that followed the stop found no free slot, so waiting
					// tasks are started here (with no network this starts nothing).
					manager.sendOperateBroadcast(url);
					manager.startAllTasks();
				}
			}
		}
	}
}
