/*
 * Issue record for one newspaper volume. It is a Parcelable that can be passed between components,
 * and it is also the row shape for the paper table whose SQL templates it holds. Parcelling writes
 * and reads the fourteen fields in one fixed order through writeToParcel and the Parcel
 * constructor, with CREATOR as the entry point the platform calls. In the templates each # is a
 * value position in written order: quoted for text columns, bare for numeric ones. For example,
 * the insert's fourteen slots run from bare paperid to quoted facepathpad.
 */
package com.belnetia.android.service_aidl_beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paper报纸期信息
 */
public class Paper implements Parcelable{
	 /**
	  * Required by the Parcelable contract. createFromParcel hands the parcel to the Parcel
	  * constructor, and newArray returns a correctly typed array of the requested size with every
	  * entry null.
	  */
	 public static final Parcelable.Creator<Paper> CREATOR = new Parcelable.Creator<Paper>() {  
	        public Paper createFromParcel(Parcel source) {  
	            return new Paper(source);  
	        }  
	  
	        public Paper[] newArray(int size) {  
	            return new Paper[size];  
	        }  
	    };
	// -------------------TABLE_NAME, Paper
	public static final String TABLE_NAME = "paper";

	// paper id
	public static final String PAPERID = "paperid";

	// paper name
	public static final String PAPERNAME = "papername";

	// 是否付费
	public static final String PAY = "pay";
	// 期id
	public static final String VOLUMELID = "volumelid";

	// 期名称
	public static final String VOLUMELNAME = "volumelname";

	// 报纸出版时间
	public static final String PRINTINGDATE = "printingdate";

	// 报纸标题行的文字简短描述
	public static final String HEADLINE = "headline";

	// 地区是否已经存在
	public static final String ISEXISTREGION = "isexistregion";

	// 版面数
	public static final String PLATENUM = "platenum";

	// 类别
	public static final String TYPE = "type";

	// 对应版面，为路径
	public static final String FACEPATH = "facepath";

	// 对应版面，为路径 平板
	public static final String FACEPATHPAD = "facepathpad";

	// 对应版面，为路径 Ios
	public static final String FACEPATHIOS = "facepathios";

	// 对应版面，为路径 Phone
	public static final String FACEPATHPHONE = "facepathphone";

	// CREATE_TABLE
	public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME
			+ "("
			+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ PAPERID
			+ " INTEGER, "
			+ PAPERNAME
			+ " VARCHAR(20), "
			+ PAY
			+ " INTEGER, "
			+ VOLUMELID
			+ " INTEGER,"
			+ VOLUMELNAME
			+ " VARCHAR(100), "
			+ PRINTINGDATE
			+ " VARCHAR(100), "
			+ HEADLINE
			+ " VARCHAR(100),"
			+ ISEXISTREGION
			+ " INTEGER,"
			+ PLATENUM
			+ " INTEGER,"
			+ TYPE
			+ " INTEGER,"
			+ FACEPATH
			+ " VARCHAR(100),"
			+ FACEPATHPHONE
			+ " VARCHAR(100),"
			+ FACEPATHIOS
			+ " VARCHAR(100),"
			+ FACEPATHPAD
			+ " VARCHAR(100)" + ")";

	// INSERT
	public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME
			+ " ("
			+ PAPERID + ","
			+ PAPERNAME + ","
			+ PAY + ","
			+ VOLUMELID + ","
			+ VOLUMELNAME + ","
			+ PRINTINGDATE + ","
			+ HEADLINE + ","
			+ ISEXISTREGION + ","
			+ PLATENUM + ","
			+ TYPE + ","
			+ FACEPATH + ","
			+ FACEPATHPHONE + ","
			+ FACEPATHIOS + "," + FACEPATHPAD
			
			+ ")"
			+ " VALUES (#,'#',#,#,'#','#','#',#,#,#,'#','#','#','#')";

	// DROP TABLE
	public static final String SQL_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// UPDATE BY ID

	public static final String SQL_UPDATE = "UPDATE "
			+ TABLE_NAME
			+ " SET "
			+ PAPERNAME
			+ "='#',"
			+ PAY
			+ "=#,"
			+ VOLUMELID
			+ "=#,"
			+ VOLUMELNAME
			+ "='#',"
			+ PRINTINGDATE
			+ "='#',"
			+ HEADLINE
			+ "='#',"
			+ ISEXISTREGION
			+ "=#,"
			+ PLATENUM
			+ "=#,"
			+ TYPE
			+ "=#,"
			+ FACEPATH
			+ "='#',"
			+ FACEPATHPHONE
			+ "= '#',"
			+ FACEPATHIOS
			+ "= '#',"
			+ FACEPATHPAD
			+ "= '#'" + " WHERE " + PAPERID + "=#";

	// QUERY
	public static final String SQL_QUERY = "SELECT * FROM " + TABLE_NAME
			+ " WHERE " + PAPERID + "=#";

	// QUERY_ALL
	public static final String SQL_QUERY_ALL = "SELECT * FROM " + TABLE_NAME;

	// DELETE ALL
	public static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

	/**
	 * Field id goes to the paperid column and name to papername; the others match their columns by
	 * name. The table key is _ID, not paperid, so SQL_QUERY can return several rows, and
	 * SQL_UPDATE rewrites every row that shares a paperid.
	 */
	public int id;
	public String name;
	public int pay;
	public String volumelId;
	public String volumelName;
	public String printingDate;
	public String headline;
	public int isExistRegion;
	public int plateNum;
	public int type;
	public String facepath;
	public String facepathPhone;
	public String facepathIos;
	public String facepathPad;

	/**
	 * Leaves every int at 0 and every string null.
	 */
	public Paper(){
		super();
	}
	/**
	 * Reads in exactly the order writeToParcel writes: an int id, a string name, an int pay, four
	 * strings, three ints, then four path strings. Adding, removing or reordering a field on one
	 * side only would shift every later value into the wrong field.
	 */
	public Paper(Parcel in){ 
		super();
		id=in.readInt();
		name=in.readString();
		pay=in.readInt();
		volumelId=in.readString();
		volumelName=in.readString();
		printingDate=in.readString();
		headline=in.readString();
		isExistRegion=in.readInt();
		plateNum=in.readInt();
		type=in.readInt();
		facepath=in.readString();
		facepathPhone=in.readString();
		facepathIos=in.readString();
		facepathPad=in.readString();
		
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public String getVolumelId() {
		return volumelId;
	}

	public void setVolumelId(String volumelId) {
		this.volumelId = volumelId;
	}

	public String getVolumelName() {
		return volumelName;
	}

	public void setVolumelName(String volumelName) {
		this.volumelName = volumelName;
	}

	public String getPrintingDate() {
		return printingDate;
	}

	public void setPrintingDate(String printingDate) {
		this.printingDate = printingDate;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	public int getIsExistRegion() {
		return isExistRegion;
	}

	public void setIsExistRegion(int isExistRegion) {
		this.isExistRegion = isExistRegion;
	}

	public int getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(int plateNum) {
		this.plateNum = plateNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFacepath() {
		return facepath;
	}

	public void setFacepath(String facepath) {
		this.facepath = facepath;
	}

	public String getFacepathPhone() {
		return facepathPhone;
	}

	public void setFacepathPhone(String facepathPhone) {
		this.facepathPhone = facepathPhone;
	}

	public String getFacepathIos() {
		return facepathIos;
		
	}

	public void setFacepathIos(String facepathIos) {
		this.facepathIos = facepathIos;
	}

	public String getFacepathPad() {
		return facepathPad;
	}

	public void setFacepathPad(String facepathPad) {
		this.facepathPad = facepathPad;
	}

	/**
	 * No file descriptors are written into the parcel, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the parcel format and must stay identical to the Parcel constructor's
	 * read order; the flags argument is not consulted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(pay);
		dest.writeString(volumelId);
		dest.writeString(volumelName);
		dest.writeString(printingDate);
		dest.writeString(headline);
		dest.writeInt(isExistRegion);
		dest.writeInt(plateNum);
		dest.writeInt(type);
		dest.writeString(facepath);
		dest.writeString(facepathPhone);
		dest.writeString(facepathIos);
		dest.writeString(facepathPad);
	}
}
