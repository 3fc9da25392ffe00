package com.vi.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.utils.Logger;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Both providers open this one database file; each constructor adds its table's create statement
 * to a static list shared by every instance.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "swrwifi.db";
	private static final int DATABASE_VERSION = 100;
	// Create statements collected from every provider that shares this database file
	private static ArrayList createStatements = new ArrayList();

	public DatabaseHelper(Context context, String createSql, String tableName)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Logger.log("mua", "DatabaseHelper: param=" + createSql);
		createStatements.add(createSql);
	}

	/**
	 * Both providers' helpers open the one file; opening is serialized so that two first opens on
	 * different threads do not both run the CREATE statements.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		synchronized (DatabaseHelper.class) {
			return super.getWritableDatabase();
		}
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		synchronized (DatabaseHelper.class) {
			return super.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase sqldb)
	{
		Logger.log("mua", "DatabaseHelper: onCreate=");

		// Runs every statement collected so far; a table whose provider has not yet built a helper
		// when the file is first created is not made here.
		Iterator iterator = createStatements.iterator();
		String sql = "";
		while ( iterator.hasNext() )
		{
			sql = (String)iterator.next();
			if ( !StringUtils.isBlank(sql) )
			{
				// A table kept from an older version is left as it is, with its rows.
				sqldb.execSQL(sql.replaceFirst("^CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
				Logger.log("mua", "DatabaseHelper: CREATE SECESS: param=" + sql);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqldb, int oldVersion, int newVersion) {
		Logger.log("mua", "DatabaseHelper : onUpgrade oldVersion=" + oldVersion + "  newVersion=" + newVersion);
		// Reruns the collected CREATE TABLE statements without dropping anything; tables that
		// already exist keep their rows.
		onCreate(sqldb);
	}


}
