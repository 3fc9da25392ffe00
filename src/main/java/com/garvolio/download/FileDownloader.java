/*
 * Downloads one task's file on its own thread, resuming from the byte count kept in the task and
 * reporting through local broadcasts. run() checks any partial file against task.endPos, opens a
 * ranged GET, copies the body into the file while saving progress after every chunk, then
 * announces completion or the final state. updateState, called from another thread, sets the
 * volatile paused and state fields that end run()'s stages and loop. step tells updateState
 * whether run() is still connecting, in which case updateState sends the state broadcast itself.
 * Streams, file and connection are closed in run()'s finally block.
 */
package com.garvolio.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.utils.DateUtil;
import com.utils.FileUtils;
import com.utils.Logger;
import com.utils.MuaApplication;
import com.vi.database.DataAccess;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单个文件下载
 *
 */
public class FileDownloader extends Thread {
	/**
	 * Set by run() and read by updateState to cut a connect in progress; closed in run()'s finally
	 * block.
	 */
	HttpURLConnection connection = null;
	public DownloadTask task;
	private volatile boolean paused = false;
	/**
	 * sendStateBroadcast maps 1 to pause, 3 to remove, 5 to stop, and any other value, including
	 * the default 0, to a connect failure.
	 */
	public volatile int state = 0;// 当前下载状态
	/**
	 * 0 before connecting, 1 while connecting, 2 after a connect exception, 3 once the response is
	 * being handled.
	 */
	private volatile int step = 0;

	public FileDownloader(DownloadTask item) {
		Logger.log("dl", "FileDownLoader : DL init--->"
				+ item.fileName);
		this.task = item;
	}

	/**
	 * Any state change stops the copy loop. Only while connecting (step 1) is the connection, if
	 * there is one yet, cut here and the state broadcast sent at once, because run() skips its own
	 * state broadcast when step is still 1.
	 */
	public void updateState(int state1) {
		this.paused = true;
		state = state1;
		Logger.log("dl", "FileDownLoader : step--->" + step);
		// 正在连接时断开网络
		if (step == 1) {
			if (connection != null) {
				connection.disconnect();
				Logger.log("dl", "FileDownLoader : connection--->disconnect");
			}
			sendStateBroadcast();
		}

	}

	@Override
	public void run() {
		Logger.log("dl", "FileDownLoader : DL start --->"
				+ task.fileName);
		// 生成目标文件
		if (!this.paused) {
			try {

				File file = new File(task.filePath);
				// 如果文件存在，需要校验，校验不对的话，删除文件
				if (file != null && file.exists() && !(file.length() == task.endPos)) {
					// Resetting endPos to 0 and saving it makes the Range request start over, e.g.
					// a 700-byte file with endPos 1000 is deleted and fetched from byte 0.
					file.delete();
					task.endPos = 0;
					DataAccess.getInstance().saveDownloadInfo(task);
				}

				file = FileUtils.createFile(task.filePath);
				if (file == null) {
					// 向前台发送广播
					Intent intent = new Intent();
					intent.setAction("FILE_CREATE_FILED");
					intent.putExtra("url", task.url);
					LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
					Logger.log("dl",
							"FileDownLoader : ERROR!! file ==null");
					// Returning here opens nothing, so there is nothing to close, and no state
					// broadcast is sent.
					return;
				}
			} catch (Exception e) {
				// Marking paused skips connecting and copying, but run() still reaches the
				// completion check and the state broadcast; with state 0 that broadcast is
				// FILE_CONNECT_FAILED.
				this.paused = true;
				Logger.log("dl",
						"FileDownLoader : ERROR!! Exception e1"
								+ e.toString());
			}
		}

		RandomAccessFile threadRandomFile = null;
		BufferedInputStream bis = null;
		try {
			int code = 0;
			if (!this.paused) {
				// Set before the connection exists, so a stop arriving now is handled by
				// updateState.
				this.step = 1;
				// Both timeouts shrink as restartTimes grows: 0 gives 30000 ms, 3 gives 15000 ms.
				// The Range asks from endPos to fileSize, e.g. endPos 1000 and fileSize 5000 send
				// bytes=1000-5000.
				try {

					// 创建http链接
					connection = (HttpURLConnection) new URL(task.url)
							.openConnection();
					// 链接超时，最多30s
					connection
							.setConnectTimeout(5000 * (
									6 - task.restartTimes));
					// 读超时，最多30s
					connection
							.setReadTimeout(5000 * (
									6 - task.restartTimes));
					// http请求方法
					connection.setRequestMethod("GET");
					// 接受编码方式
					connection.setRequestProperty("Accept-Encoding", "identity");
					// 数据类型、文本编码方式
					connection.setRequestProperty("Charset", "UTF-8");
					// 设置请求范围
					connection.setRequestProperty("Range", "bytes="
							+ task.endPos
							+ "-"
							+ task.fileSize);
					// 获取返回code
					code = connection.getResponseCode();

				} catch (Exception e) {
					// Moving step off 1 makes run() send the state broadcast itself at the end
					// rather than leave it to updateState.
					this.paused = true;
					this.step = 2;
					Logger.log("dl",
							"FileDownLoader : ERROR!! Exception e2"
									+ e.toString());
				}
			}

			if (!this.paused) {
				// From here updateState only sets flags, and the loop notices paused before its
				// next read.
				this.step = 3;
				/*
				 * 返回206或200表示请求被接受，返回文件 开始写入文件
				 */
				if (code == 206 || code == 200) {
					try {
						// Mode "rwd" writes each change to the file's content through to storage
						// before write returns.
						threadRandomFile = new RandomAccessFile(task.filePath, "rwd");
						// A 200 is the whole file, sent by a server that ignored the range: it is
						// written again from the start.
						if (code == 200)
							task.endPos = 0;
						// 写入的开始位置
						threadRandomFile.seek(task.endPos);
						// 创建输入流，准备接收数据
						bis = new BufferedInputStream(connection
								.getInputStream(), 4096);

						int i = 0;
						// Speed is bytes since the last broadcast over whole elapsed seconds:
						// 3000000 bytes after 2400 ms gives 2 s and 1500000 bytes per second;
						// under 1000 ms gives 0 s and no broadcast.
						long now = DateUtil.now();
						long downloadSpeed = 0;
						byte[] buffer = new byte[4096];// 一次性取4096字节
						while (!this.paused
								&& (i = bis.read(buffer, 0, buffer.length)) != -1) {
							threadRandomFile.write(buffer, 0, i);
							downloadSpeed = downloadSpeed + i;
							// endPos grows after each write and is saved at once, so a later
							// resume starts after the last chunk written.
							task.endPos =
									task.endPos + i; // 增加当前文件的下载进度

							// 保存当前进度
							DataAccess.getInstance().saveDownloadInfo(task);

							// 发送下载进度广播
							long current = DateUtil.now();
							long seconds = (current - now) / 1000;
							if (seconds > 0) {
								int speed = (int) (downloadSpeed / seconds);
								// 重置
								downloadSpeed = 0;
								// 向前台发送广播
								Intent intent = new Intent();
								intent.setAction("FILE_DOWNLOAD_PROCESS");
								intent.putExtra("url", task.url);
								intent.putExtra("downloadSpeed", speed);
								intent.putExtra("endPos", (int) task.endPos);
								LocalBroadcastManager.getInstance(MuaApplication.getInstance())
										.sendBroadcast(intent);
								now = current;
							}
						}
					} catch (Exception e) {
						// A read or write failure ends the copy but still falls through to the
						// completion check and the state broadcast.
						Logger.log("dl",
								"FileDownLoader : ERROR!! Exception e3"
										+ e.toString());
					}
				} else {
					// Any other code writes nothing and leaves endPos as it was.
					Logger.log("dl",
							"FileDownLoader : ERROR!! code" + code);
				}
			}
			Logger.log("dl",
					"FileDownLoader : node.endPos:" + task.endPos + "filesize:"
							+ task.fileSize);
			// Completion depends only on endPos reaching fileSize, so it is announced even when a
			// pause came after the last byte.
			if (task.endPos >= task.fileSize) {
				// 向前台发送广播
				Intent intent = new Intent();
				intent.setAction("FILE_DOWNLOAD_SUC");
				intent.putExtra("url", task.url);
				LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
			}
			// When step is 1 the broadcast was already sent by updateState, so it is not sent
			// twice. A download that finished with no pause or stop asked for has nothing more to
			// report.
			if (step != 1 && !(state == 0 && task.endPos >= task.fileSize))
				this.sendStateBroadcast();

		} catch (Exception e) {
			// 向前台发送广播
			Intent intent = new Intent();
			// Reached for exceptions outside the inner handlers; the finally block still closes
			// everything.
			intent.setAction("FILE_CONNECT_FAILED");
			intent.putExtra("url", task.url);
			LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
			Logger.log("dl",
					"FileDownLoader : ERROR!! Exception e4"
							+ e.toString());
		} finally {
			try {
				if (bis != null)
					bis.close();
				if (threadRandomFile != null)
					threadRandomFile.close();
				if (connection != null)
					connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log("dl",
						"FileDownLoader : ERROR!! Exception e5"
								+ e.toString());
			}
		}
	}

	/**
	 * Sends one broadcast chosen by state, each carrying the task url.
	 */
	private void sendStateBroadcast() {

		if (state == 1) {
			Logger.log("dl", "FileDownLoader : " + task.fileName + "--->PAUSE sec");
			Intent intent = new Intent();
			intent.setAction("USER_PAUSE_SUC");
			intent.putExtra("url", task.url);
			LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
		} else if (state == 3) {
			Logger.log("dl", "FileDownLoader : " + task.fileName + "--->REMOVE sec");
			Intent intent = new Intent();
			intent.setAction("USER_REMOVE_SUC");
			intent.putExtra("url", task.url);
			LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
		} else if (state == 5) {
			Logger.log("dl", "FileDownLoader : " + task.fileName + "--->STOP sec");
			Intent intent = new Intent();
			intent.setAction("SYS_STOP_SUC");
			intent.putExtra("url", task.url);
			LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
		} else {
			// 向前台发送广播
			Intent intent = new Intent();
			intent.setAction("FILE_CONNECT_FAILED");
			intent.putExtra("url", task.url);
			LocalBroadcastManager.getInstance(MuaApplication.getInstance()).sendBroadcast(intent);
		}

	}

}
