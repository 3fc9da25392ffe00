/*
 * Stores and reads download records and search keywords through the app's two content providers
 * using the ContentResolver. Download rows are matched by URL: a save looks the URL up and then
 * inserts or updates, reads copy each column back into a DownloadTask, and removal deletes by URL.
 * The search-history methods use the caller's Context instead of the application's. Saving a
 * keyword runs SearchKeyWordSaver on a new thread, so the call returns before the row exists.
 */
package com.vi.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garvolio.download.DownloadTask;
import com.utils.Logger;
import com.utils.MuaApplication;
import com.utils.StringUtils;
import com.vi.database.contract.DownloadContract;
import com.vi.database.contract.SearchHistoryContract;

import java.util.ArrayList;

public class DataAccess
{
	private static DataAccess instance;

	/**
	 * Creates the object on the first call and returns that same object after that. It holds no
	 * fields of its own, so its methods can be called in any order.
	 */
	public static DataAccess getInstance()
	{
		if(instance == null)
		{
			instance = new DataAccess( );
		}
		return instance;
	}
	
	/**
	 * Upsert keyed by URL. If a row with the same url exists, all nine columns are overwritten;
	 * otherwise a new row gets a provider-assigned Id. A null task does nothing.
	 */
	public void saveDownloadInfo( DownloadTask downloadTask )
	{
		if ( downloadTask != null )
		{
			ContentResolver cr = MuaApplication.getInstance().getContentResolver();			
			ContentValues values = new ContentValues();
			values.put( DownloadContract.Field.START_POS, downloadTask.startPos );
			values.put( DownloadContract.Field.END_POS, downloadTask.endPos );
			values.put( DownloadContract.Field.FILE_SIZE, downloadTask.fileSize );
			values.put( DownloadContract.Field.URL, downloadTask.url );
			values.put( DownloadContract.Field.NAME, downloadTask.fileName );
			values.put( DownloadContract.Field.STATE, downloadTask.state );
			values.put( DownloadContract.Field.LOCAL_PATH, downloadTask.filePath );
			values.put( DownloadContract.Field.DOWLOAEDED, downloadTask.downloaded );
			values.put( DownloadContract.Field.FILE_TYPE, downloadTask.fileType );
			
			String selection = DownloadContract.Field.URL + "=?";
			// String.valueOf turns a null url into the text "null" instead of passing a null bind
			// argument.
			String[] selectionArgs = new String[] { String.valueOf(downloadTask.url) };
			Cursor cursor = cr.query(DownloadContract.CONTENT_URI, null, selection, selectionArgs, null);
			
			// A null cursor is handled like an empty result, so the values are inserted.
			if ( cursor == null || !cursor.moveToNext() )
			{
				cr.insert(DownloadContract.CONTENT_URI, values);
		        if ( cursor != null)
		        	cursor.close();
			}
			else
			{
				// The cursor is only used to test whether the row exists, so it is closed before
				// the update.
				cursor.close();
				cr.update(DownloadContract.CONTENT_URI, values, selection, selectionArgs);
			}
		}
	}
	
	/**
	 * Returns only the first matching row, or null when nothing matches or the provider gives no
	 * cursor. If a column is missing, getColumnIndexOrThrow throws to the caller, and the finally
	 * block still closes the cursor.
	 */
	public DownloadTask getDownloadInfoByUrl( String url )
	{
		DownloadTask downloadTask = null;
		ContentResolver cr = MuaApplication.getInstance().getContentResolver();
		
		String selection = DownloadContract.Field.URL + "=?";
		String[] selectionArgs = new String[] { url };
		Cursor cursor = cr.query(DownloadContract.CONTENT_URI, null, selection, selectionArgs, null);
		try
		{
			if (cursor != null && cursor.moveToNext() )
			{
				downloadTask = new DownloadTask();
				downloadTask.startPos = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.START_POS) );
				downloadTask.endPos = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.END_POS) );
				downloadTask.fileSize = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.FILE_SIZE) );
				downloadTask.url = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.URL) );
				downloadTask.fileName = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.NAME) );
				downloadTask.filePath = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.LOCAL_PATH) );
				downloadTask.state = cursor.getInt( cursor.getColumnIndexOrThrow(DownloadContract.Field.STATE) );
				downloadTask.downloaded = cursor.getInt( cursor.getColumnIndexOrThrow(DownloadContract.Field.DOWLOAEDED) );
				downloadTask.fileType = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.FILE_TYPE) );
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return downloadTask;
	}
	
	/**
	 * Builds one DownloadTask per row in the provider's default order. It returns null when there
	 * is no cursor or when any read fails, and an empty list when the table has no rows.
	 */
	public ArrayList getAllDownloadInfos()
	{
		ArrayList arrDownloadInfos = null;
		ContentResolver cr = MuaApplication.getInstance().getContentResolver();
		Cursor cursor = cr.query(DownloadContract.CONTENT_URI, null, null, null, null);
		if ( cursor == null )
			return null;
		try
		{
			arrDownloadInfos = new ArrayList();
			while ( cursor.moveToNext() )
			{
				DownloadTask downloadTask = new DownloadTask();
				downloadTask.startPos = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.START_POS) );
				downloadTask.endPos = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.END_POS) );
				downloadTask.fileSize = cursor.getLong( cursor.getColumnIndexOrThrow(DownloadContract.Field.FILE_SIZE) );
				downloadTask.url = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.URL) );
				downloadTask.fileName = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.NAME) );
				downloadTask.filePath = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.LOCAL_PATH) );
				downloadTask.state = cursor.getInt( cursor.getColumnIndexOrThrow(DownloadContract.Field.STATE) );
				downloadTask.downloaded = cursor.getInt( cursor.getColumnIndexOrThrow(DownloadContract.Field.DOWLOAEDED) );
				downloadTask.fileType = cursor.getString( cursor.getColumnIndexOrThrow(DownloadContract.Field.FILE_TYPE) );
				
				arrDownloadInfos.add(downloadTask);
			}
		}
		catch (Exception e)
		{
			arrDownloadInfos = null;
		}
		finally
		{
	        if (cursor != null) 
		        cursor.close();
		}
		return arrDownloadInfos;
	}
	
	/**
	 * Deletes every row with this url. It returns true if at least one row went and logs the
	 * outcome either way.
	 */
	public boolean removeDownloadInfo( String url )
	{
		boolean result = false;		
		ContentResolver cr = MuaApplication.getInstance().getContentResolver();
		String where = DownloadContract.Field.URL + "=?";
		String[] selectionArgs = new String[] { url };
		
		int resultCount = cr.delete(DownloadContract.CONTENT_URI, where, selectionArgs);
			
	    if ( resultCount > 0 )
	    {
	    	Logger.log("mua", "popNodeFromDWFile : delete OK!!!" + "url=" + url);    	
	    	result = true;
	    }
	    else
	    {
	    	Logger.log("mua", "popNodeFromDWFile : delete ERROR!!!" + "url=" + url);
	    }
	    return result;
	}

	/**
	 * Counts rows by stepping the cursor to the end and returns 0 when there is no cursor.
	 */
	public int getDownloadCount()
	{
		int count = 0;
		ContentResolver cr = MuaApplication.getInstance().getContentResolver();
		Cursor cursor = cr.query(DownloadContract.CONTENT_URI, null, null, null, null);
		if ( cursor == null )
			return 0;
		while ( cursor.moveToNext() )
		{
			count++;
		}
		cursor.close();
		return count;
	}

	/**
	 * Appends each non-blank stored keyword to the caller's list and returns that same list.
	 * Entries already in the list are kept, so calling twice with one list adds the keywords
	 * twice. It returns null when there is no cursor.
	 */
	public ArrayList loadSearchHistory( Context context, ArrayList keyWordList )
	{
		ContentResolver cr = context.getContentResolver();
		String selection = null;
		String[] selectionArgs = null;

		Cursor cursor = cr.query(SearchHistoryContract.CONTENT_URI, null, selection, selectionArgs, null);
		if ( cursor == null )
		{
			return null;
		}
		try
		{
			String keyWord = "";
			while ( cursor.moveToNext() )
			{
				keyWord = cursor.getString(cursor.getColumnIndexOrThrow(SearchHistoryContract.Field.KEY_WORD));
				if ( !StringUtils.isBlank(keyWord) )
				{
					keyWordList.add(keyWord);
				}
			}
		}
		finally
		{
	        cursor.close();
		}
		return keyWordList;
	}

	/**
	 * Passing no selection removes every history row, so the result is false when the table was
	 * already empty.
	 */
	public boolean clearSearchHistory( Context context )
	{
		boolean result = false;
		ContentResolver cr = context.getContentResolver();
		int resultCount = cr.delete(SearchHistoryContract.CONTENT_URI, null, null);		
	    // True when rows were deleted.
	    if ( resultCount > 0 )
	    {
	    	result = true;
	    }
	    return result;
	}

	/**
	 * Blank keywords are dropped here. Each accepted call starts its own thread, and the caller
	 * gets no result or error back.
	 */
	public void saveSearchKeyWord( final Context context, final String keyWord )
	{
		if ( !StringUtils.isBlank(keyWord) )
		{ 
			new Thread(new SearchKeyWordSaver(this, context, keyWord)).start();
		}
	}


}
