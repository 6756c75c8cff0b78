/*
 * Keeps login accounts in the wendaoUser table through one shared handler that holds the DBHelper
 * taken from the application object. Every statement is built as text: values go into a list in
 * the same order as the '#' marks of the SQL template, and user-typed text first passes through
 * escapeQuotes. The DBHandler methods add, update and query find a row by its status value, while
 * addUser, queryUser, updateUser and deleteUser find rows by username. Reads take columns by
 * position, so they rely on the order username, passowrd, status, dataopertime fixed in
 * DBHelperImpl.onCreate.
 */
package com.belnetia.android.handler.db;

import android.database.Cursor;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.User;
import com.belnetia.common.utils.Helpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserHandler implements DBHandler<User>{
	
	/**
	 * Created when the class is first loaded, so the constructor runs at that moment and
	 * LauncherApplication.zchat must already be set or loading fails.
	 */
	private static UserHandler instance = new UserHandler();
	
	private DBHelper dbHelper;
	
	private UserHandler(){
		dbHelper = LauncherApplication.zchat.getDbHelper();
	}

	/**
	 * The field is filled at class load, so the else branch only runs if it has somehow become
	 * null.
	 */
	public static UserHandler getInstance(){
		if(instance != null){
			return instance;
		}else{
			instance = new UserHandler();
			return instance;
		}
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeQuotes(String value) {
		// Doubling each quote keeps a value inside its quoted SQL literal, e.g. O'Neil becomes
		// O''Neil and is stored as O'Neil.
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public void add(User obj) {
		if (obj != null && dbHelper != null) {
			// Duplicates are judged by status, not username: when any row already has the same
			// status value, nothing is inserted.
			User u = query(obj);
			if (u == null) {
				List<String> params = new ArrayList<String>();
				params.add(escapeQuotes(obj.getUsername()));
				params.add(escapeQuotes(obj.getPassword()));
				// Status is numeric and placed unquoted in the SQL, so it needs no escaping.
				params.add(obj.getStatus()+"");
				params.add(Helpers.dateToString(new Date()));
				// The insert time is stored as text in dataopertime, in whatever format
				// Helpers.dateToString produces.
				dbHelper.executeSQL("INSERT INTO wendaoUser (username,passowrd,status,dataopertime)VALUES('#','#',#,'#')", params);
			}
		}
	}
	public void addUser(User obj) {
		// A non-null result means at least one row with this username exists, because queryUser
		// returns null rather than an empty list.
		List<User> users = queryUser(obj);
		if (users != null) {
			// For an existing username only dataopertime is refreshed; the password and status
			// passed in are not written.
			updateUser(obj);
		}else {
			List<String> params = new ArrayList<String>();
			params.add(escapeQuotes(obj.getUsername()));
			params.add(escapeQuotes(obj.getPassword()));
			params.add(obj.getStatus()+"");
			params.add(Helpers.dateToString(new Date()));
			dbHelper.executeSQL(Helpers.combinaStr( "INSERT INTO wendaoUser (username,passowrd,status,dataopertime)VALUES('#','#',#,'#')", params));
		}
		
	}
	public List<User> queryUser(User obj) {
		List<String> params = new ArrayList<String>();
		params.add(escapeQuotes(obj.getUsername()));
		// username is the table's primary key, so this yields at most one row.
		Cursor c = dbHelper.query("SELECT * FROM wendaoUser WHERE username='#'", params);
		if (null != c && c.getCount() != 0) {
			List<User> users = new ArrayList<User>();
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				// Positions 0, 1 and 2 are username, passowrd and status; dataopertime is not
				// read.
				User user = new User(c.getString(0), c.getString(1), c.getInt(2));
				users.add(user);
			}
			if (c != null) {
				c.close();
				c = null;
			}
			return users;
		}
		c.close();
		return null;
	}
	
	@Override
	public void batch(List<User> addObjs, List<User> updateObjs,
			List<User> deleteObjs) {
	}

	@Override
	public void delete(User obj) {
	}
	/**
	 * Removes the row whose username matches; the other fields of obj are not used.
	 */
	public void deleteUser(User obj) {
		List<String> params = new ArrayList<String>();
		params.add(escapeQuotes(obj.getUsername()));
		dbHelper.executeSQL(Helpers.combinaStr("DELETE FROM wendaoUser WHERE username='#'", params));
	}
	public void deleteAllUser() {
		List<String> params = new ArrayList<String>();
		params.add("0");
		// Clears every row with status 0, whatever the username.
		dbHelper.executeSQL(Helpers.combinaStr("DELETE FROM wendaoUser WHERE status='#'", params));
		
	}

	@Override
	public void clear() {
	}

	@Override
	public User query(User obj) {
		User user = null;
		if (obj != null && dbHelper != null) {
			List<String> params = new ArrayList<String>();
			params.add(obj.getStatus()+"");
			// Returns the first row whose status equals obj's status; username and password in obj
			// play no part in the lookup.
			Cursor c = dbHelper.query("SELECT * FROM wendaoUser WHERE status=#", params);
			if (c != null && c.moveToFirst()) {
				user = new User();
				user.setUsername(c.getString(0));
				user.setPassword(c.getString(1));
				user.setStatus(c.getInt(2));
			}
		}
		return user;
	}

	@Override
	public List<User> queryAll() {
		return null;
	}

	@Override
	public void update(User obj) {
		if (obj != null && dbHelper != null) {
			User u = query(obj);
			if (u == null) {
				// With no row of this status the call becomes an insert.
				add(obj);
			} else {
				List<String> params = new ArrayList<String>();
				params.add(escapeQuotes(obj.getUsername()));
				params.add(escapeQuotes(obj.getPassword()));
				params.add(obj.getStatus()+"");
				// Overwrites username and passowrd on every row carrying obj's status, which is
				// also how add and query identify the account.
				dbHelper.executeSQL("UPDATE wendaoUser SET username='#' ,passowrd='#' WHERE status=#", params);
			}
		}
	}
	public void updateUser(User obj) {
		List<String> params = new ArrayList<String>();
		// The order of params must follow the template: the new time first, then the username in
		// the WHERE clause.
		params.add(Helpers.dateToString(new Date()));
		
		params.add(escapeQuotes(obj.getUsername()));
		dbHelper.executeSQL(Helpers.combinaStr("UPDATE wendaoUser SET dataopertime='#' WHERE username= '#'",params));
	}
	public List<User> queryCustomerUser() {
		List<String> params = new ArrayList<String>();
		params.add("1");
		// Lists all rows with status 1, the counterpart of deleteAllCustomerUser.
		Cursor c = dbHelper.query("SELECT * FROM wendaoUser WHERE status=#", params);
		if (null != c && c.getCount() != 0) {
			List<User> users = new ArrayList<User>();
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				User user = new User(c.getString(0), c.getString(1), c.getInt(2));
				users.add(user);
			}
			if (c != null) {
				c.close();
				c = null;
			}
			return users;
		}
		c.close();
		return null;
	}
	public void deleteAllCustomerUser() {
		List<String> params = new ArrayList<String>();
		params.add("1");
		dbHelper.executeSQL(Helpers.combinaStr("DELETE FROM wendaoUser WHERE status='#'", params));
		
	}
}
