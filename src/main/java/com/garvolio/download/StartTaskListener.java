/*
 * Starts the task held back by startAllTasks once the user clicks the dialog, registers its thread
 * in runningThreads and resumes scheduling.
 */
package com.garvolio.download;

import android.content.DialogInterface;

class StartTaskListener implements DialogInterface.OnClickListener{
	
	final private DownloadTask task;
	final DownloadManager manager;
	StartTaskListener(DownloadManager manager,DownloadTask task){
		this.manager = manager;
		this.task = task;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		FileDownloader fd = new FileDownloader(task);
		manager.runningThreads.put(task.url, fd);
		fd.start();
		manager.startAllTasks();
	}
	
}
