/*
 * Serves the download table over content URIs. onCreate registers the table's create statement
 * with a DatabaseHelper, and every operation is routed by uriMatcher. A LIST URI works on the
 * whole table with the caller's selection, while an ITEM URI (table/Id) limits the work to that Id
 * and ignores any selection. Cursors are registered for change notifications on the URI they were
 * queried with, and each insert, update and delete sends a notification.
 */
package com.vi.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.utils.Logger;
import com.utils.NumberUtils;
import com.vi.database.DatabaseHelper;
import com.vi.database.contract.DownloadContract;

public class DownLoadProvider extends ContentProvider 
{
	private static final int LIST = 1;
	private static final int ITEM = 2;
	public static final String AUTHORITY = "com.vi.database.provider.DownLoadProvider";
	/**
	 * Built once in the static block and shared by all instances; it knows only the two patterns
	 * under AUTHORITY.
	 */
	private static UriMatcher uriMatcher;
	/**
	 * Assigned in onCreate, which the platform calls before any other method.
	 */
	private SQLiteOpenHelper dbHelper;
	static
	{
    	Logger.log("mua", "DownLoadPauseInfoProvider: static");
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, DownloadContract.Field.TABLE_NAME, LIST);
		uriMatcher.addURI(AUTHORITY, DownloadContract.Field.TABLE_NAME +"/#", ITEM);
	}

	@Override
	public boolean onCreate()
	{
    	Logger.log("mua", "DownLoadPauseInfoProvider: onCreate");
		dbHelper = new DatabaseHelper(getContext(), DownloadContract.CREATE_TABLE_SQL, DownloadContract.Field.TABLE_NAME);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// URIs that match neither pattern fall through and return a null cursor, which DataAccess
		// treats as no rows.
		if ( uriMatcher.match(uri) == LIST )
		{
	    	cursor = db.query(DownloadContract.Field.TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, null);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		else if ( uriMatcher.match(uri) == ITEM )
		{
			// Path segment 0 is the table name and segment 1 is the Id. Because the Id is numeric,
			// it is safe to put straight into the WHERE text.
			String id = uri.getPathSegments().get(1);
			if ( NumberUtils.isNumeric(id) )
			{
				cursor = db.query(DownloadContract.Field.TABLE_NAME, null, DownloadContract.Field.ID + "=" + id, null, null, null, null, null);
		        cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case LIST:
				return "vnd.android.cursor.dir/vnd.vi.provider.DownLoadProvider";
				
			case ITEM:
				return "vnd.android.cursor.item/vnd.vi.provider.DownLoadProvider.item";

			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int segmentCount = uri.getPathSegments().size();
		Uri resultUri = null;
		long rowId = -1;
		
		if ( segmentCount < 1 )
		{
			throw new IllegalArgumentException("Unknown Uri");
		}
		else
		{
			String path = uri.getPathSegments().get(0);
			if ( path.equals(DownloadContract.Field.TABLE_NAME) )
			{
				if ( segmentCount == 1 )
				{					
					rowId = db.insert(DownloadContract.Field.TABLE_NAME, "message", values);
					if (rowId > 0)
					{
						resultUri = Uri.withAppendedPath(DownloadContract.CONTENT_URI, String.valueOf(rowId));
					}
				}
			}
		}

		// Also triggers when db.insert itself returns -1 on failure, so callers get an exception
		// instead of a null URI.
		if ( rowId < 0 )
		{
			throw new IllegalArgumentException("Unknown Uri");
		}

		getContext().getContentResolver().notifyChange(resultUri, null);
		return resultUri;
	}

	/**
	 * For LIST, a null selection removes every row. For ITEM, a non-numeric Id deletes nothing and
	 * returns 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int rowsAffected;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri))
		{
			case LIST:
	    		rowsAffected = db.delete(DownloadContract.Field.TABLE_NAME, selection, selectionArgs);
				break;

			case ITEM:
				String id = uri.getPathSegments().get(1);
				if ( NumberUtils.isNumeric(id) )
				{
					rowsAffected = db.delete(DownloadContract.Field.TABLE_NAME, DownloadContract.Field.ID + "=" + id, null);
				}
				else
				{
					rowsAffected = 0;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri");
		}

		// Observers are told about the change even when no rows were affected.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}
	
	/**
	 * Uses the same routing as delete: LIST applies the caller's selection to the whole table, and
	 * ITEM updates at most the row with that Id.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int rowsAffected;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri))
		{
			case LIST:
	    		rowsAffected = db.update(DownloadContract.Field.TABLE_NAME, values, selection, selectionArgs);
	    		break;

			case ITEM:
				String id = uri.getPathSegments().get(1);
				if ( NumberUtils.isNumeric(id) )
				{
					rowsAffected = db.update(DownloadContract.Field.TABLE_NAME, values, DownloadContract.Field.ID + "=" + id, null);
				}
				else
				{
					rowsAffected = 0;
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown Uri");
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

}
