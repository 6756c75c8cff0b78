/*
 * Stores TopicItem entries (checked flag, image name, name) in the topicitem table, using
 * itemimgname as the lookup key throughout. add inserts only when query finds no row with that
 * image name and ignores an existing one, and update changes just the checked flag. queryAll and
 * queryAllCheckedItems walk a cursor into new TopicItem objects, the latter keeping rows whose
 * itemchecked is 1. add, update and queryAllCheckedItems are synchronized on the shared instance;
 * query, delete, clear and queryAll are not.
 */
package com.belnetia.android.handler.db;

import android.database.Cursor;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.TopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: TopicItem数据库处理
 */
public class TopicItemHandler implements DBHandler<TopicItem> {

    private DBHelper dbHelper = null;
    /**
     * Created in the static initializer, so the constructor's read of LauncherApplication.zchat
     * happens when the class first loads.
     */
    private static TopicItemHandler instance = new TopicItemHandler();
    private TopicItemHandler() {
        dbHelper = LauncherApplication.zchat.getDbHelper();
    }
    
    public static TopicItemHandler getInstance() {
        if (instance == null) {
            instance = new TopicItemHandler();
        }
        return instance;
    }

    public synchronized void add(TopicItem obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        // Because add is synchronized, no other add or update on this instance runs between this
        // lookup and the insert below.
        TopicItem tempItem = query(obj);
        if (tempItem == null) {
            List<String> args = new ArrayList<String>();
            // item_checked is sent as text for the bare '#' marker; the two names fill the quoted
            // markers, in column order.
            args.add(obj.item_checked + "");
            args.add(obj.item_img_name);
            args.add(obj.item_name);
            dbHelper.executeSQL("INSERT INTO topicitem"
                + " (itemchecked,itemimgname,itemname) VALUES "
                + "(#,'#','#')", args);
        }
    }

    public void batch(List<TopicItem> addObjs, List<TopicItem> updateObjs,
        List<TopicItem> deleteObjs) {

    }

    public void clear() {
        if (dbHelper != null) {
            dbHelper.executeSQL("DELETE FROM topicitem");
        }
    }

    public void delete(TopicItem obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        query(obj);

        List<String> args = new ArrayList<String>();
        // Rows are removed by image name, so every row sharing that name is deleted.
        args.add(obj.item_img_name);
        dbHelper.executeSQL("DELETE FROM topicitem"
            + " WHERE itemimgname='#'", args);
    }

    /**
     * Returns the first row with obj's image name, or null when there is no helper, the cursor is
     * null or nothing matches.
     */
    public TopicItem query(TopicItem obj) {
        if (dbHelper == null) {
            return null;
        }
        TopicItem item = null;
        List<String> args = new ArrayList<String>();
        args.add(obj.item_img_name);
        Cursor c = dbHelper.query("SELECT * FROM topicitem"
            + " WHERE itemimgname='#'", args);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            c.moveToFirst();
            item = new TopicItem();
            item.item_checked = c.getInt(c.getColumnIndex("itemchecked"));
            item.item_img_name = c.getString(c.getColumnIndex("itemimgname"));
            item.item_name = c.getString(c.getColumnIndex("itemname"));     
            c.close();
        }
        return item;

    }

    /**
     * Only itemchecked changes; itemname in the row stays as it was first inserted.
     */
    public synchronized void update(TopicItem obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        List<String> args = new ArrayList<String>();
        args.add(obj.item_checked + "");
        // The image name goes second because it fills the WHERE marker after the SET value.
        args.add(obj.item_img_name);
        dbHelper.executeSQL("UPDATE topicitem"
            + " SET itemchecked='#' WHERE itemimgname='#'", args);
    }

    public List<TopicItem> queryAll() {
        if (dbHelper == null) {
            return null;
        }
        List<TopicItem> items = new ArrayList<TopicItem>();
        Cursor c = dbHelper.query(
            "SELECT * FROM topicitem");
        TopicItem item = null;
        // A null cursor skips the loop and returns an empty list rather than null.
        while (c != null) {
            if (!c.moveToNext()) {
                break;
            }
            item = new TopicItem();
            item.item_checked = c.getInt(c.getColumnIndex("itemchecked"));
            item.item_img_name = c.getString(c.getColumnIndex("itemimgname"));
            item.item_name = c.getString(c.getColumnIndex("itemname"));
            items.add(item);
        }
        if (c != null) {
            c.close();
        }
        return items;
    }

    public synchronized List<TopicItem> queryAllCheckedItems() {
        if (dbHelper == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        // Only rows whose itemchecked equals 1 are returned; a row stored with 0 is left out.
        args.add("1");
        List<TopicItem> items = new ArrayList<TopicItem>();
        Cursor c = dbHelper.query(
            "SELECT * FROM topicitem WHERE itemchecked=#",args);
        TopicItem item = null;
        while (c != null) {
            if (!c.moveToNext()) {
                break;
            }
            item = new TopicItem();
            item.item_checked = c.getInt(c.getColumnIndex("itemchecked"));
            item.item_img_name = c.getString(c.getColumnIndex("itemimgname"));
            item.item_name = c.getString(c.getColumnIndex("itemname"));
            items.add(item);
        }
        // The close is guarded because the loop also ends when the cursor was null.
        if (c != null) {
            c.close();
        }
        return items;
    }
}
