/*
 * Holds the search-history table definition: an Id key and one keyWord text column, reached
 * through SearchHoistoryProvider's authority.
 */
package com.vi.database.contract;

import android.net.Uri;

import com.vi.database.provider.SearchHoistoryProvider;

public class SearchHistoryContract
{	
	public final static String CONTENT_URI_TEXT = "content://" + SearchHoistoryProvider.AUTHORITY + "/" + Field.TABLE_NAME;
	public final static Uri CONTENT_URI = Uri.parse(CONTENT_URI_TEXT);
	
	/**
	 * keyWord is not unique in the schema, so repeats are held back only by SearchKeyWordSaver's
	 * lookup.
	 */
	public final static String CREATE_TABLE_SQL = 
		"CREATE TABLE " + Field.TABLE_NAME + 
		" ( " + Field.ID + " INTEGER PRIMARY KEY" + 
		"," + Field.KEY_WORD + " TEXT" +
		" );";

	public class Field
	{
		public final static String TABLE_NAME = "searchHistory_list";
		public final static String ID = "Id";
		public final static String KEY_WORD = "keyWord";
	}
}
