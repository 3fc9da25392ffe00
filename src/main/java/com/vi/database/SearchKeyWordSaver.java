/*
 * Runs on the thread started by DataAccess.saveSearchKeyWord and adds a keyword to search history
 * only if no row already holds exactly the same text.
 */
package com.vi.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.utils.Logger;
import com.utils.StringUtils;
import com.vi.database.contract.SearchHistoryContract;

class SearchKeyWordSaver implements Runnable
{
	final DataAccess owner;
	private final Context context;
	private final String keyWord;
	
	SearchKeyWordSaver( DataAccess dataAccess, Context context, String keyWord )
	{
		this.owner = dataAccess;
		this.context = context;
		this.keyWord = keyWord;
	}

	@Override
	public void run()
	{
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put( SearchHistoryContract.Field.KEY_WORD, keyWord );
		
		String selection = SearchHistoryContract.Field.KEY_WORD + "=?";
		String[] selectionArgs = new String[] { String.valueOf(keyWord) };
		Cursor cursor = cr.query(SearchHistoryContract.CONTENT_URI, null, selection, selectionArgs, null);
		
		// A matching row means the keyword is already stored, so nothing is written. A null cursor
		// is handled like no match.
		if ( cursor != null && cursor.moveToNext() )
		{
	    	Logger.log("mua", "pushItemToSearchHoistoryDB : isExist keyWord=" + keyWord);
	    	cursor.close();
		}
		else
		{
			// The provider throws IllegalArgumentException when the row cannot be written. That
			// exception ends this thread, and the cursor close below is then skipped.
			Uri iUri = cr.insert(SearchHistoryContract.CONTENT_URI, values);
			if ( StringUtils.isBlank(iUri.toString()) )
			{
		    	Logger.log("mua", "pushItemToSearchHoistoryDB : insert ERROR!!!keyWord=" + keyWord);
			}
			else
			{
		    	Logger.log("mua", "pushItemToSearchHoistoryDB : insert OK!!!keyWord=" + keyWord);
			}
			if ( cursor != null )
				cursor.close();
		}
	}
	
}
