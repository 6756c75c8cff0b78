/*
 * Opens and maintains the app's SQLite database file and runs raw SQL text against it for the
 * handler classes. SQLiteOpenHelper calls onCreate to build the seven tables on first open and
 * onUpgrade when VERSION grows, which drops and recreates them all. Single statements and queries
 * are serialized on one lock object and have their exceptions caught and printed, while
 * batchExecSQL runs three lists of statements inside one transaction. The versions that take a
 * parameter list turn it into finished SQL with Helpers.combinaStr and then use the plain string
 * versions.
 */
package com.belnetia.android.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;

import java.util.List;

/**
 * 数据库操作实现
 */
public class DBHelperImpl extends SQLiteOpenHelper implements DBHelper {
  
	private static final String TAG = DBHelperImpl.class.getSimpleName();
	private static final String DB_NAME = "belnetia.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which deletes every stored row, so
	 * any schema change in onCreate needs a higher value here.
	 */
	private static final int VERSION = 10;
	private static DBHelper mDBHelper;
	private SQLiteDatabase database;
	/**
	 * Every single-statement call and query synchronizes on this one object, so only one of them
	 * touches the database at a time.
	 */
	private Integer lock = 0;
	
	
	public DBHelperImpl(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * Builds the helper on the first call and hands back that same object afterwards; the context
	 * given on later calls is ignored.
	 */
	public static DBHelper getInstance(Context context) {
		if(null == mDBHelper) {
			mDBHelper = new DBHelperImpl(context);
		}
		return mDBHelper;
	}
	
	public void onCreate(SQLiteDatabase db) {
		Logger.debug(TAG + "-create zchat db");
		db.execSQL("CREATE TABLE belnetiaSettings " +
				"( name VARCHAR(" + 15 + ") PRIMARY KEY, " +
						"propValue VARCHAR(" + 15 + ") " +
								");");
		db.execSQL("CREATE TABLE testbean(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
		          +"testbeanid INTEGER, testbeanname VARCHAR(10))");

		db.execSQL("CREATE TABLE paper(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
		          +"paperid INTEGER, papername VARCHAR(20), pay INTEGER, volumelid INTEGER,"
		    	  +"volumelname VARCHAR(100), printingdate VARCHAR(100),headline VARCHAR(100),"
		    	  +"isexistregion INTEGER,platenum INTEGER,type INTEGER,facepath VARCHAR(100),"
		    	  +"facepathphone VARCHAR(100),facepathios VARCHAR(100),facepathpad VARCHAR(100))");
		
		db.execSQL("CREATE TABLE wendaofavourite (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"id varchar(100)," +
				" title varchar(100)," +
				"papername varchar(50)"+
				",favouritepath varchar(250)," +
				"originpath varchar(250)," +
				"internetpath varchar(250)," +
				"summary varchar(250)," +
				"datecreation TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
				"paperid varchar(100)," +
				"volulemid varchar(100)," +
				"plateid varchar(100))");
		


		db.execSQL("CREATE TABLE wendaoDownload (paperId INTEGER, volumelId INTEGER,"
				+"volumelName VARCHAR(100),status INTEGER," 
				+"action INTEGER,dateCreation TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
				+" PRIMARY KEY(paperId,volumelId));");
		
		// username is the primary key, so a second insert with the same username fails, and
		// executeSQL catches and prints that error.
		db.execSQL("CREATE TABLE wendaoUser ( username VARCHAR(100) PRIMARY KEY, passowrd VARCHAR(255),"
				   +"status INTEGER ,dataopertime VARCHAR(20))");

		db.execSQL("CREATE TABLE topicitem(_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
		          +"itemchecked INTEGER, itemimgname VARCHAR(20), itemname VARCHAR(20))");
		
	}

	private void cleanDB(SQLiteDatabase db) {
		Logger.debug(TAG + "-clean zchat db.");
		db.execSQL("DROP TABLE IF EXISTS belnetiaSettings");
		db.execSQL("DROP TABLE IF EXISTS testbean");
		db.execSQL("DROP TABLE IF EXISTS paper");
		db.execSQL("DROP TABLE IF EXISTS wendaofavourite");
		db.execSQL("DROP TABLE IF EXISTS wendaoDownload");
		db.execSQL("DROP TABLE IF EXISTS wendaoUser");
		db.execSQL("DROP TABLE IF EXISTS topicitem");
	}
	
	public void onUpgrade(SQLiteDatabase db,  int oldVersion,
			int newVersion) {
		Logger.debug(TAG + "-update zchat database");
		// No data is migrated: all seven tables are dropped before onCreate builds them again
		// empty.
		cleanDB(db);
		onCreate(db);
	}
	
	@Override
	public void executeSQL(String sql) {
		synchronized (lock) {
			try {
				database = getWritableDatabase();
				database.execSQL(sql);
			} catch (Exception e) {
				// The error is only printed, so a failed statement looks the same to the caller as
				// a successful one.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void executeSQL(String sql, List<String> params) {
		// The list is merged into the SQL text first, so the values are part of the statement
		// rather than bound arguments.
		executeSQL(Helpers.combinaStr(sql, params));
	}

	@Override
	public void executeSQL(String sql, Object[] bindArgs) {
		synchronized (lock) {
			try {
				database = getWritableDatabase();
				// Here the values are bound to the ? placeholders by SQLite, so they need no quote
				// escaping.
				database.execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Cursor query(String sql) {
		synchronized (lock) {
			Cursor result = null;
			try {
				database = getReadableDatabase();
				// The returned cursor stays open; the caller must close it, and gets null if the
				// query threw.
				result = database.rawQuery(sql, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
    
	@Override
	public Cursor query(String sql, List<String> params) {
		return query(Helpers.combinaStr(sql, params));
	}
	
	/**
	 * These statements run outside the lock used by the other methods.
	 */
	public void batchExecSQL(List<String> addSQL, List<String> updateSQL, List<String> deleteSQL) {
		database = getWritableDatabase();
		database.beginTransaction();
		try {
			// Adds run first, then updates, then deletes, in list order.
			for (String sql : addSQL) {
				database.execSQL(sql);
			}
			for (String sql : updateSQL) {
				database.execSQL(sql);
			}
			for (String sql : deleteSQL) {
				database.execSQL(sql);
			}
			// Reached only when no statement threw; otherwise endTransaction in the finally block
			// rolls back every statement of the batch and the exception goes on to the caller.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

}
