/*
 * Holds the download table's name, its column names, its create statement and the content URI that
 * sends calls to DownLoadProvider.
 */
package com.vi.database.contract;

import android.net.Uri;

import com.vi.database.provider.DownLoadProvider;

public class DownloadContract
{
	public final static String CONTENT_URI_TEXT = "content://" + DownLoadProvider.AUTHORITY + "/" + Field.TABLE_NAME;
	public final static Uri CONTENT_URI = Uri.parse(CONTENT_URI_TEXT);
	
	/**
	 * Id is INTEGER PRIMARY KEY, so SQLite fills it from the rowid. url has no unique constraint;
	 * DataAccess looks the url up before it inserts.
	 */
	public final static String CREATE_TABLE_SQL = 
		"CREATE TABLE " + Field.TABLE_NAME + 
		" ( " + Field.ID + " INTEGER PRIMARY KEY" + 
		"," + Field.START_POS + " INTEGER" +
		"," + Field.END_POS + " INTEGER" +
		"," + Field.FILE_SIZE + " INTEGER" +
		"," + Field.URL + " TEXT" +
		"," + Field.NAME + " TEXT" +
		"," + Field.LOCAL_PATH + " TEXT" +
		"," + Field.DOWLOAEDED + " INTEGER" +
		"," + Field.STATE + " INTEGER" +
		"," + Field.FILE_TYPE + " TEXT" +
		" );";

	public class Field
	{
		public final static String TABLE_NAME = "file_dw_list";
		public final static String ID = "Id";
		public final static String START_POS = "startPos";
		public final static String END_POS = "endPos";
		public final static String FILE_SIZE = "filesize";
		public final static String URL = "url";
		public final static String NAME = "name";
		public final static String LOCAL_PATH = "localPath";
		public final static String DOWLOAEDED = "dowloaded";
		public final static String STATE = "state";
		public final static String FILE_TYPE = "fileType";
	}
}
