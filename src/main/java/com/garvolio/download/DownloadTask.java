package com.garvolio.download;

/**
 * One file download. state: 0 or 1 waiting, 2 paused, 3 done, 4 stopped. endPos is the count of
 * bytes already written; fileName is both the shown name and the name on disk.
 */
public class DownloadTask {
	public String url;
	public int state;
	public String filePath;
	public String fileName;
	public String fileType;
	/**
	 * The byte positions and size are longs, so offsets past the 2 GB limit of an int stay
	 * correct.
	 */
	public long startPos;
	public long endPos;
	public long fileSize;
	public int downloaded;
	/** Connection attempts left before the task is paused; only tasks with some left are started. */
	public int retryCount = 5;
	public int restartTimes;
}
