/*
 * Favourite article record, serializable, paired with SQL templates for its table. The database
 * gives each row an autoincrement _id. Lookups, updates and deletes instead match the text article
 * id. Every # in these templates sits in quotes and is filled in the order written. The
 * twelve-value constructor takes the same values in the order the insert lists its columns, after
 * _id.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 收藏bean
 *
 */
public class Favourite implements Serializable {
	/**
	 * Declared explicitly so serialization uses this fixed value instead of computing a version
	 * from the class's members, which would change with any edit to them.
	 */
	private static final long serialVersionUID = 1L;
	// -------------------TABLE_NAME, WendaoFavourite
	private static final String TABLE_NAME = "wendaofavourite";
	// auto_increment_id
	private static final String _ID = "_id";

	// title
	private static final String TITLE = "title";

	// id
	private static final String ID = "id";

	// papername
	private static final String PAPERNAME = "papername";

	// favouritepath
	private static final String FAVOURITEPATH = "favouritepath";

	// originPath
	private static final String ORIGINPATH = "originpath";

	// internetpath
	private static final String INTERNETPATH = "internetpath";

	// summary
	private static final String SUMMARY = "summary";

	// datecreation
	private static final String DATE_CREATION = "datecreation";
	
	//paperid
	private static final String PAPERID = "paperid";
	
	//volulemid
	private static final String VOLULEMID = "volulemid";
	
	//plateid
	private static final String PLATEID = "plateid";
	

	// ----------CREATE TABLE
	public static final String SQL_WENDAO_FAVOURITE = "CREATE TABLE " + TABLE_NAME + " ("
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ ID + " varchar(100), "
			+ TITLE + " varchar(100),"
			+ PAPERNAME + " varchar(50),"
			+ FAVOURITEPATH + " varchar(250),"
			+ ORIGINPATH + " varchar(250),"
			+ INTERNETPATH + " varchar(250),"
			+ SUMMARY + " varchar(250),"
			+ DATE_CREATION+ " TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
			+ PAPERID + " varchar(100),"
			+ VOLULEMID + " varchar(100),"
			+ PLATEID + " varchar(100)"
			+ ")";

	// ----------UPDATE
	public static final String SQL_UPDATE = "UPDATE " + TABLE_NAME + " SET "
			+ TITLE + "='#',"
			+ PAPERNAME + "='#',"
			+ FAVOURITEPATH + "='#',"
			+ ORIGINPATH + "='#',"
			+ INTERNETPATH + "='#',"
			+ SUMMARY + "='#',"
			+ PAPERID + "='#',"
			+ VOLULEMID + "='#',"
			+ PLATEID + "='#'"
			+ " WHERE " + ID + "='#'";

	// ----------INSERT
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " ("
			+ ID + ","
			+ TITLE + ","
			+ PAPERNAME + ","
			+ FAVOURITEPATH + ","
			+ ORIGINPATH + ","
			+ INTERNETPATH + ","
			+ SUMMARY + ","
			+ DATE_CREATION + ","
			+ PAPERID + ","
			+ VOLULEMID + ","
			+ PLATEID
			+ ")"
			+ " VALUES ('#','#','#','#','#','#','#','#','#','#','#')";

	// ----------DROP TABLE
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
	// ----------QUERY ALL
	public static final String SQL_QUERY_ALL = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + _ID + " DESC";
	// ----------QUERY ALL AFTER _ID
	public static final String SQL_QUERY_ALL_AFTER_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + _ID + " >'#' ORDER BY " + _ID + " ASC";

	// ----------QUERY
	public static final String SQL_QUERY = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + "='#'";

	// ----------DELETE
	public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME + " WHERE " + ID + "='#'";

	// ----------DELETE ALL
	public static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

	// QUERY COUNT table
	public static final String SQL_QUERY_COUNT = "SELECT count(*) FROM " + TABLE_NAME;

	/**
	 * Leaves every text field null and _id at 0; the setters fill in the rest.
	 */
	public Favourite() {
		super();
	}

	/**
	 * Arguments after _id follow SQL_INSERT's column order, from id through plateId. The volumelId
	 * argument is stored in the volulemId field.
	 */
	public Favourite(int _id, String id, String title,
			String paperName, String favouritePath, String originPath,
			String internetpath, String summary, String dateCreation
			,String paperId, String volumelId, String plateId) {
		super();
		this._id = _id;
		this.id = id;
		this.title = title;
		this.paperName = paperName;
		this.favouritePath = favouritePath;
		this.originPath = originPath;
		this.internetpath = internetpath;
		this.dateCreation = dateCreation;
		this.summary = summary;
		this.paperId=paperId;
		this.volulemId=volumelId;
		this.plateId=plateId;
	}
	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getVolulemId() {
		return volulemId;
	}

	public void setVolulemId(String volulemId) {
		this.volulemId = volulemId;
	}

	public String getPlateId() {
		return plateId;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}
	// 文章id
	private String id;
	// 文章标题
	private String title;
	// 收藏文章的时候所在的报纸名字
	private String paperName;
	// 收藏文章的所存放的本地地址
	private String favouritePath;

	// 原始地址
	private String originPath;

	// internetpath
	private String internetpath;

	// summary
	private String summary;

	// 收藏时间
	private String dateCreation;
	
	//paperid
	private String paperId;
	
	//volulemid
	private String volulemId;
	
	//plateid
	private String plateId;

	public String getId() {
		return id;
	}

	/**
	 * This text id is what SQL_QUERY, SQL_UPDATE and SQL_DELETE match on. The table does not make
	 * it unique, so several rows sharing one id are all read, changed or removed together.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public String getFavouritePath() {
		return favouritePath;
	}

	public void setFavouritePath(String favouritePath) {
		this.favouritePath = favouritePath;
	}

	public String getOriginPath() {
		return originPath;
	}

	public void setOriginPath(String originPath) {
		this.originPath = originPath;
	}

	public String getInternetpath() {
		return internetpath;
	}

	public void setInternetpath(String internetpath) {
		this.internetpath = internetpath;
	}

	/**
	 * Kept as text. SQL_INSERT writes this column explicitly, so the CURRENT_TIMESTAMP default is
	 * not applied and the stored value is whatever string is supplied. SQL_UPDATE leaves it
	 * unchanged.
	 */
	public String getDateCreation() {
		return dateCreation;
	}

	public void setDateCreation(String dateCreation) {
		this.dateCreation = dateCreation;
	}

	public int get_id() {
		return _id;
	}

	/**
	 * Sets the row key _id, not the article id, despite the parameter name.
	 */
	public void set_id(int id) {
		this._id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Mirrors the autoincrement column, which SQL_INSERT and SQL_UPDATE never write.
	 * SQL_QUERY_ALL_AFTER_ID returns rows whose _id is above a given value, oldest first, while
	 * SQL_QUERY_ALL lists newest first.
	 */
	private int _id;

	@Override
	public String toString() {
		// Lists nine of the twelve fields; paperId, volulemId and plateId are not included.
		return "Favourite [_id=" + _id + ", dateCreation=" + dateCreation
				+ ", favouritePath=" + favouritePath + ", id=" + id
				+ ", internetpath=" + internetpath + ", originPath="
				+ originPath + ", paperName=" + paperName + ", summary="
				+ summary + ", title=" + title + "]";
	}

}
