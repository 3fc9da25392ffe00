/*
 * Exposes the search-history table through a content provider with the same two URI forms as the
 * download provider. The bare table path addresses every row and honours the caller's selection
 * and sort order. Appending a numeric Id addresses a single row, and any selection is ignored. The
 * SQLite helper is created in onCreate from SearchHistoryContract's create statement, and each
 * write notifies observers of the URI it used.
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
import com.vi.database.contract.SearchHistoryContract;

public class SearchHoistoryProvider extends ContentProvider
{

	private static final int LIST = 1;
	private static final int ITEM = 2;
	public static final String AUTHORITY = "com.vi.database.provider.SearchHistoryProvider";
	/**
	 * Static and built once when the class loads, so every provider instance matches against the
	 * same two registered patterns.
	 */
	private static UriMatcher uriMatcher;
	/**
	 * Set in onCreate. Every query and write opens its database through it.
	 */
	private SQLiteOpenHelper dbHelper;
	static
	{
		Logger.log("mua", "SearchHoistoryProvider: static");
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, SearchHistoryContract.Field.TABLE_NAME, LIST);
		uriMatcher.addURI(AUTHORITY, SearchHistoryContract.Field.TABLE_NAME +"/#", ITEM);
	}

	@Override
	public boolean onCreate()
	{
    	Logger.log("mua", "SearchHoistoryProvider: onCreate");
		dbHelper = new DatabaseHelper(getContext(), SearchHistoryContract.CREATE_TABLE_SQL, SearchHistoryContract.Field.TABLE_NAME);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The URI is matched here; a URI outside both patterns returns null, and callers such as
		// DataAccess and SearchKeyWordSaver treat that as no rows.
		if ( uriMatcher.match(uri) == LIST )
		{
	    	cursor = db.query(SearchHistoryContract.Field.TABLE_NAME, null, selection, selectionArgs, null, null, sortOrder, null);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		else if ( uriMatcher.match(uri) == ITEM )
		{
			// For table/Id the Id is path segment 1. The numeric check keeps non-digit text out of
			// the WHERE clause that is built by concatenation.
			String id = uri.getPathSegments().get(1);
			if ( NumberUtils.isNumeric(id) )
			{
				cursor = db.query(SearchHistoryContract.Field.TABLE_NAME, null, SearchHistoryContract.Field.ID + "=" + id, null, null, null, null, null);
		        cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		return cursor;
	}

	/**
	 * Returns the directory MIME type for the table URI and the item type for table/Id, and throws
	 * IllegalArgumentException for anything else.
	 */
	@Override
	public String getType(Uri uri)
	{
		switch (uriMatcher.match(uri))
		{
			case LIST:
				return "vnd.android.cursor.dir/vnd.praise.provider.SearchHistoryProvider";
				
			case ITEM:
				return "vnd.android.cursor.item/vnd.praise.provider.SearchHistoryProvider.item";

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
			if ( path.equals(SearchHistoryContract.Field.TABLE_NAME) )
			{
				if ( segmentCount == 1 )
				{					
					rowId = db.insert(SearchHistoryContract.Field.TABLE_NAME, "message", values);
					if (rowId > 0)
					{
						resultUri = Uri.withAppendedPath(SearchHistoryContract.CONTENT_URI, String.valueOf(rowId));
					}
				}
			}
		}

		if ( rowId < 0 )
		{
			throw new IllegalArgumentException("Unknown Uri");
		}

		// The notification carries the new row's URI rather than the table URI the caller passed.
		getContext().getContentResolver().notifyChange(resultUri, null);
		return resultUri;
	}

	/**
	 * A null selection on the table URI empties the table, which is how
	 * DataAccess.clearSearchHistory clears history.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int rowsAffected;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri))
		{
			case LIST:
				rowsAffected = db.delete(SearchHistoryContract.Field.TABLE_NAME, selection, selectionArgs);
				break;

			case ITEM:
				String id = uri.getPathSegments().get(1);
				if ( NumberUtils.isNumeric(id) )
				{
					rowsAffected = db.delete(SearchHistoryContract.Field.TABLE_NAME, SearchHistoryContract.Field.ID + "=" + id, null);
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
	
	/**
	 * An ITEM URI with a non-numeric Id updates nothing and returns 0. An unknown URI throws
	 * before any notification is sent.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int rowsAffected;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (uriMatcher.match(uri))
		{
			case LIST:
				rowsAffected = db.update(SearchHistoryContract.Field.TABLE_NAME, values, selection, selectionArgs);
	    		break;

			case ITEM:
				String id = uri.getPathSegments().get(1);
				if ( NumberUtils.isNumeric(id) )
				{
					rowsAffected = db.update(SearchHistoryContract.Field.TABLE_NAME, values, SearchHistoryContract.Field.ID + "=" + id, null);
				}
				else
				{
					rowsAffected = 0;
				}
				break;

			default:
				throw new IllegalArgumentException("Unknown Uri");
		}

		// Sent whether or not any row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

}
