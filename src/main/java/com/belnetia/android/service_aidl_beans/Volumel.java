/*
 * Describes one issue of a paper, identified by the pair of its own id and its paper id, and moves
 * it across process boundaries through Android's Parcel. writeToParcel and the Parcel constructor
 * must handle the four fields in the same order, and CREATOR is what the platform uses to rebuild
 * instances. The SQL constants build and fill a table whose primary key is that same id pair, with
 * '#' marks filled in the order they appear.
 */
package com.belnetia.android.service_aidl_beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 业务层对象
 * @ClassName:		Volumel
 * @Description:	期报刊。
 */
public class Volumel  implements Parcelable{

	private static final String ID = "id";
	private static final String PAPER_ID = "paperId";
	private static final String NAME = "name";
	private static final String PUBLISH_DATE = "publishDate";
	private static final String TABLE_NAME = "wendaoVolumel";
	/**
	 * Both marks are numeric: the issue id first, then the paper id.
	 */
	public static final String SQL_QUERY = "SELECT "+NAME+","+PUBLISH_DATE+" FROM "+TABLE_NAME+" WHERE "+ID+"=# AND "+PAPER_ID+"=#";
	public static final String SQL_WENDAO_SUBJECT = "CREATE TABLE "+TABLE_NAME+"(" +ID+" INTEGER,"
																					+PAPER_ID+" INTEGER,"
																					+NAME+" VARCHAR(20),"
																					+PUBLISH_DATE+" VARCHAR(15), " +
																					"PRIMARY KEY (" +
																					""+ID+"," +PAPER_ID+"));";
	public static final String SQL_INSERT = 
		"INSERT INTO "+TABLE_NAME+" ("+ID+","+PAPER_ID+","+NAME+","+PUBLISH_DATE+") VALUES (#,#,'#','#')";
	
	/**
	 * Marks run name, publish date, issue id, paper id, matching their order in the text.
	 */
	public static final String SQL_UPDATE = 
		"UPDATE "+TABLE_NAME+" SET "+NAME+"='#',"+PUBLISH_DATE+"='#' WHERE "+ID+"=# AND "+PAPER_ID+"=#";
	
	public static final String SQL_QUERY_ALL = "SELECT * FROM "+TABLE_NAME+" ORDER BY "+ID+" ASC";
	
	public static final String SQL_DELETE_ALL = "DELETE FROM "+TABLE_NAME;
	
	/** 
	 * 期刊ID
	 */
	public int id;
	
	/**
	 * 对应报纸ID
	 */
	public int paperId;
	
	/**
	 * 名称。
	 */
	public String name;
	
	/**
	 * 发布时期。
	 */
	public String publishDate;
	
	public Volumel() {
		super();
	}
	
	/**
	 * Reads id, paperId, name and publishDate in exactly the order writeToParcel writes them;
	 * reordering either side would put values into the wrong fields.
	 */
	public Volumel(Parcel in) {
		super();
		this.id = in.readInt();
		this.paperId = in.readInt();
		this.name = in.readString();
		this.publishDate = in.readString();
	}

	public static final Parcelable.Creator<Volumel> CREATOR = new Parcelable.Creator<Volumel>() {

		@Override
		public Volumel[] newArray(int size) {return new Volumel[size];}

		@Override
		public Volumel createFromParcel(Parcel source) {return new Volumel(source);}
		
	};
	
	/**
	 * No file descriptors are written, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {return 0;}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.paperId);
		dest.writeString(this.name);
		dest.writeString(this.publishDate);
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPaperId() {
		return paperId;
	}
	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	
	
}
