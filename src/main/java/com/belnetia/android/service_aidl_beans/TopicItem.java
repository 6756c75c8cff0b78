/*
 * Topic list entry: a name, an image name, an optional loaded image and a checked flag. It has SQL
 * templates for a table that stores every value except the image. Rows are matched by image name,
 * so two items with the same image name are updated, fetched or deleted together. Each # is a
 * value position filled in the order written, quoted for text.
 */
package com.belnetia.android.service_aidl_beans;

import android.graphics.drawable.Drawable;

/**
 * 专题列表项
 */
public class TopicItem {
    public String item_name;
    public String item_img_name;
    /**
     * Held only in memory; the table has no column for it, so a row read back carries only the
     * image name.
     */
    public Drawable item_img;
    /**
     * Starts at 0 for a new item; the insert writes it unquoted, while SQL_UPDATE writes it inside
     * quotes. SQL_QUERY_BY_ITEMCHECKED selects rows by this stored value.
     */
    public int item_checked = 0;


    // -------------------TABLE_NAME, TOPICITEM
    private static final String TABLE_NAME = "topicitem";
    // itemchecked
    private static final String ITEMCHECKED = "itemchecked";

    // itemimgname
    private static final String ITEMIMGNAME = "itemimgname";

    // itemname
    private static final String ITEMNAME = "itemname";

    // CREATE_TABLE
    public static final String SQL_CREATE = "CREATE TABLE " + TABLE_NAME + "("
            + "_ID INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ITEMCHECKED + " INTEGER, "
            + ITEMIMGNAME + " VARCHAR(20), "
            + ITEMNAME +" VARCHAR(20)" + ")";

    // INSERT
    public static final String SQL_INSERT = "INSERT INTO " + TABLE_NAME + " ("
            + ITEMCHECKED + ","
            + ITEMIMGNAME + ","
            + ITEMNAME + ")"
            + " VALUES (#,'#','#')";

    // UPDATE BY ITEMIMGNAME
    public static final String SQL_UPDATE =
            "UPDATE " + TABLE_NAME + " SET "
                    + ITEMCHECKED + "='#'"

                    + " WHERE " + ITEMIMGNAME + "='#'";

    // DROP TABLE
    public static final String SQL_DROP =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    // QUERY
    public static final String SQL_QUERY = "SELECT * FROM " + TABLE_NAME
            + " WHERE " + ITEMIMGNAME + "='#'";

    // QUERY ALL
    public static final String SQL_QUERY_ALL = "SELECT * FROM " + TABLE_NAME ;

    // DELETE
    public static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME
            + " WHERE " + ITEMIMGNAME + "='#'";

    // DELETE ALL
    public static final String SQL_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

    // QUERY BY ITEMCHECKED
    public static final String SQL_QUERY_BY_ITEMCHECKED = "SELECT * FROM " + TABLE_NAME
            + " WHERE " + ITEMCHECKED + "=#";

}
