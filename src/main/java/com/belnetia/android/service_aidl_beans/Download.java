/*
 * Describes one download: SQL strings for a table keyed on the pair of paper id and volume id,
 * plus a plain bean holding the same six values. In the SQL strings each # marks a value position,
 * filled in the order written. Positions in quotes take text; the rest take numbers.
 */
package com.belnetia.android.service_aidl_beans;

import java.util.Date;

/**
 * Because of the composite primary key, SQLite rejects a second insert for the same paper and
 * volume, so a changed state goes through SQL_UPDATE. That template fills the name, status and
 * action first, then the two key values. No template writes the creation time, so it comes from
 * the column default, and SQL_QUERY_ALL lists newest first. SQL_DELETE_VOLUMELS removes every
 * volume of one paper.
 */
public class Download {
	// -------------------TABLE_NAME, WendaoDownload
	public static final String TABLE_NAME = "wendaoDownload";

	// Paper id
	private static final String PAPER_ID = "paperId";

	// Volumel id
	private static final String VOLUMEL_ID = "volumelId";

	// Volumel name
	private static final String VOLUMEL_NAME = "volumelName";

	// 下载状态
	private static final String STATUS = "status";

	/**
	 * Integer column stored next to status; both are written unquoted into the insert and update
	 * templates.
	 */
	private static final String ACTION = "action";

	// 记录创建时间
	private static final String DATE_CREATION = "dateCreation";

	// CREATE_TABLE
	public static final String SQL_WENDAO_DOWNLOAD = "CREATE TABLE "
			+ TABLE_NAME + " (" 
			+ PAPER_ID + " INTEGER, "
			+ VOLUMEL_ID + " INTEGER,"
			+ VOLUMEL_NAME + " VARCHAR(100),"
			+ STATUS + " INTEGER,"
			+ ACTION + " INTEGER,"
			+ DATE_CREATION+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(paperId,volumelId));";

	// DROP TABLE
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	// 查询所有下载列表
	public static final String SQL_QUERY_ALL = "SELECT * FROM " + TABLE_NAME
			+ " ORDER BY " + DATE_CREATION + " DESC";

	// 根据报纸id和期id查询下载
	public static final String SQL_QUERY = "SELECT * FROM " + TABLE_NAME
			+ " WHERE " + PAPER_ID + "=#"
			+ " AND " + VOLUMEL_ID + "=#";

	// 删除下载
	public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + PAPER_ID + "=#"
			+ " AND " + VOLUMEL_ID + "=#";

	// 删除所有下载
	public static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

	// 删除期的下载
	public static final String SQL_DELETE_VOLUMELS = "DELETE FROM " + TABLE_NAME
			+ " WHERE " + PAPER_ID + "=#";
        
	// INSERT
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME
			+ " ("
			+ PAPER_ID + ","
			+ VOLUMEL_ID + ","
			+ VOLUMEL_NAME + ","
			+ STATUS + ","
			+ ACTION
			+ ")"
			+ " VALUES (#,#,'#',#,#)";
    //更新下载状态
	public static final String SQL_UPDATE = "UPDATE " + TABLE_NAME + " SET "
			+ VOLUMEL_NAME + "='#',"
			+ STATUS + "=#,"
			+ ACTION + "=#"
			+ " WHERE " + PAPER_ID + "=# AND "+VOLUMEL_ID+"=#";
  //创建时间不需要设置，数据库会自动

	// COUNT
	public static final String SQL_QUERY_COUNT = "SELECT count(*) FROM " + TABLE_NAME;

	public int getPaperId() {
		return paperId;
	}

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(Date dateCreation) {
		this.dateCreation = dateCreation;
	}

	/**
	 * Sets all six fields in the table's column order; the date is not checked and may be null.
	 */
	public Download(int paperId, int volumelId, String volumelName, int status,
			int action, Date dateCreation) {
		super();
		this.paperId = paperId;
		this.volumelId = volumelId;
		this.volumelName = volumelName;
		this.status = status;
		this.action = action;
		this.dateCreation = dateCreation;
	}

	/**
	 * paperId and volumelId together form the row key. volumelName is the only quoted text value;
	 * status and action are stored as integers.
	 */
	private int paperId;
	private int volumelId;
	private String volumelName;
	private int status;//下载状态
	private int action;
	private Date dateCreation;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getVolumelId() {
		return volumelId;
	}

	public void setVolumelId(int volumelId) {
		this.volumelId = volumelId;
	}

	public String getVolumelName() {
		return volumelName;
	}

	public void setVolumelName(String volumelName) {
		this.volumelName = volumelName;
	}

	/**
	 * Leaves the ints at 0 and the name and date null until the setters run.
	 */
	public Download() {
		super();
	}
}
