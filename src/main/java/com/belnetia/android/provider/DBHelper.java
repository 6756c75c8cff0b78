package com.belnetia.android.provider;

import android.database.Cursor;

import java.util.List;

/**
 * 数据库操作
 */
public interface DBHelper {
	/**
	 * DEBUG标记
	 */
	public final boolean DEBUG = true;
	
	/**
	 * execute sql
	 * @param sql
	 * @param params
	 */
	public void executeSQL(String sql, List<String> params);
	
	/**
	 * execute sql, its values bound to the ? placeholders
	 * @param sql
	 * @param bindArgs
	 */
	public void executeSQL(String sql, Object[] bindArgs);
	
	/***
	 * execute sql
	 * @param sql
	 */
	public void executeSQL(String sql);
	
	/**
	 * query command
	 * @param sql
	 * @param params
	 * @return Cursor
	 */
	public Cursor query(String sql, List<String> params);
	
	/**
	 * query command
	 * @param sql
	 * @return Cursor
	 */
	public Cursor query(String sql);

	/**
	 * 批量执行sql
	 * @param addSQL
	 * @param updateSQL
	 * @param deleteSQL
	 */
	public void batchExecSQL(List<String> addSQL, List<String> updateSQL, List<String> deleteSQL);

}
