/*
 * Stores Favourite records in the wendaofavourite table, keyed by the string id, through the
 * DBHelper that the private constructor fetches for one eagerly created shared instance. add looks
 * the id up with query and either inserts a new row, stamping datecreation with the current
 * formatted date, or passes the object to update, which rewrites every column except id, _id and
 * datecreation. The read methods copy cursor columns into new Favourite objects: queryAll orders
 * by descending _id, and queryFavouriteAfter_id returns larger _id values in ascending order. When
 * dbHelper is null, writes do nothing, list reads return null and getCount returns 0.
 */
package com.belnetia.android.handler.db;

import android.database.Cursor;
import android.util.Log;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.utils.Helpers;

import java.util.ArrayList;
import java.util.List;

public class FavouriteHandler implements DBHandler<Favourite> {

    /**
     * Every method checks this for null before touching the database, so a missing helper turns
     * each call into a no-op or a null/0 result.
     */
    private DBHelper dbHelper = null;
    /**
     * Built in the static initializer, so the one instance exists as soon as the class is loaded
     * and getInstance hands back this object.
     */
    private static FavouriteHandler instance = new FavouriteHandler();

    private FavouriteHandler() {
        // Runs during class initialization because of the eager instance, so
        // LauncherApplication.zchat must already be set when the class is first used; if it is
        // null the call throws and class initialization fails.
        dbHelper = LauncherApplication.zchat.getDbHelper();
    }

    public static FavouriteHandler getInstance() {
		if (instance == null) {
			instance = new FavouriteHandler();
		}
		return instance;
	}

    public void add(Favourite obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        // Existence check by id decides between insert and update, so calling add twice with the
        // same id leaves one row.
        Favourite tempItem = query(obj);
        if (tempItem == null) {
        	// Values are added in the same order as the eleven columns and '?' markers of the
        	// INSERT below.
        	List<String> args = new ArrayList<String>();
        	args.add(obj.getId());
	        args.add(obj.getTitle());
	        args.add(obj.getPaperName());
	        args.add(obj.getFavouritePath());
	        args.add(obj.getOriginPath());
	        args.add(obj.getInternetpath());
	        args.add(obj.getSummary());
	        // datecreation is set only here; update leaves it alone, so a row keeps the date of
	        // its first insert.
	        args.add(Helpers.getAccurateFixFormatDate());
	        args.add(obj.getPaperId());
	        args.add(obj.getVolulemId());
	        args.add(obj.getPlateId());
            dbHelper.executeSQL("INSERT INTO wendaofavourite " +
            		"(id,title,papername,favouritepath,originpath,internetpath,summary,datecreation,paperid,volulemid,plateid) " +
            		"VALUES (?,?,?,?,?,?,?,?,?,?,?)", args.toArray());
        } else {
            // An existing row is overwritten with the new field values, but its datecreation and
            // _id stay as they were.
            update(obj);
        }

    }

    public void update(Favourite obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        List<String> args = new ArrayList<String>();
        args.add(obj.getTitle());
        args.add(obj.getPaperName());
        args.add(obj.getFavouritePath());
        args.add(obj.getOriginPath());
        args.add(obj.getInternetpath());
        args.add(obj.getSummary());
        args.add(obj.getPaperId());
        args.add(obj.getVolulemId());
        args.add(obj.getPlateId());
        
        // The id goes last because it fills the WHERE id=? marker after the nine SET values.
        args.add(obj.getId() + "");
        dbHelper.executeSQL("UPDATE wendaofavourite" +
                " SET title=?,papername=?,favouritepath=?,originpath=?,internetpath=?,summary=?,paperid=?,volulemid=?,plateid=? WHERE id=?", args.toArray());

    }

    public void clear() {
        if (dbHelper != null) {
            // Removes every favourite row; it does nothing when there is no helper.
            dbHelper.executeSQL("DELETE FROM wendaofavourite");
        }
    }

    public void delete(Favourite obj) {
        if (dbHelper == null || obj == null) {
            return;
        }
        query(obj);
        List<String> args = new ArrayList<String>();
        args.add(obj.getId() + "");
        // This call passes a List with '#' markers, while add and update pass an Object array with
        // '?' markers.
        dbHelper.executeSQL("DELETE FROM wendaofavourite WHERE id='#'", args);
    }
    
    public void deleteById(String id) {
        // A null id is ignored instead of being sent to the database.
        if (dbHelper == null || id == null) {
            return;
        }
        List<String> args = new ArrayList<String>();
        args.add(id);
        dbHelper.executeSQL("DELETE FROM wendaofavourite WHERE id='#'", args);
    }

    public void batch(List<Favourite> addObjs, List<Favourite> updateObjs,
        List<Favourite> deleteObjs) {
    }

    /**
     * Returns the first row whose id matches obj's id, or null when there is no helper, the cursor
     * is null or no row matches.
     */
    public Favourite query(Favourite obj) {
        if (dbHelper == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(obj.getId() + "");
        Cursor c = dbHelper
            .query("SELECT * FROM wendaofavourite WHERE id='#'", args);
        if (null == c) {
            return null;
        }
        if (c.getCount() == 0) {
            // The cursor is closed before returning so the empty-result path does not leave it
            // open.
            c.close();
            return null;
        }
        c.moveToFirst();
        // The id in the result is taken from obj, not read from the row; _id is read as an int and
        // the other columns as strings.
        Favourite item = new Favourite(c.getInt(c.getColumnIndex("_id")),obj.getId() ,c.getString(c
            .getColumnIndex("title")), c.getString(c.getColumnIndex("papername")), c.getString(c
                .getColumnIndex("favouritepath")), c.getString(c
                    .getColumnIndex("originpath")), c.getString(c.getColumnIndex("internetpath")), c.getString(c
                        .getColumnIndex("summary")),c.getString(c
                            .getColumnIndex("datecreation")) ,c.getString(c.getColumnIndex("paperid")), c.getString(c.getColumnIndex("volulemid")), c.getString(c.getColumnIndex("plateid")));
        c.close();
        return item;

    }

    public List<Favourite> queryAll() {
        if (dbHelper == null) {
            return null;
        }
        List<Favourite> items = new ArrayList<Favourite>();
        Cursor c = dbHelper.query("SELECT * FROM wendaofavourite ORDER BY _id DESC");
        // A null cursor skips the loop and yields an empty list; otherwise moveToNext steps from
        // before the first row until it returns false.
        while (c != null) {
            if (!c.moveToNext()) {
                break;
            }
            
            Favourite item = new Favourite(c.getInt(c.getColumnIndex("_id")),c.getString(c.getColumnIndex("id")),c.getString(c
                .getColumnIndex("title")), c.getString(c.getColumnIndex("papername")), c.getString(c
                    .getColumnIndex("favouritepath")), c.getString(c
                        .getColumnIndex("originpath")), c.getString(c.getColumnIndex("internetpath")), c.getString(c
                            .getColumnIndex("summary")),c.getString(c
                                .getColumnIndex("datecreation")) ,c.getString(c.getColumnIndex("paperid")), c.getString(c.getColumnIndex("volulemid")), c.getString(c.getColumnIndex("plateid")));
            Log.i("favourite", "存在的： "+item);
            items.add(item);

        }
        // Guards the close because the loop also ends when the cursor was null.
        if (c != null) {
            c.close();
        }
        return items;
    }
    
    
    /**
     * For _id 5, rows with _id 6, 7 and so on are returned, lowest first; an empty list comes back
     * when none are larger.
     */
    public List<Favourite> queryFavouriteAfter_id(int _id) {
        if (dbHelper == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(_id+"");
        List<Favourite> items = new ArrayList<Favourite>();
        Cursor c = dbHelper.query("SELECT * FROM wendaofavourite WHERE _id >'#' ORDER BY _id ASC",args);
        while (c != null) {
            if (!c.moveToNext()) {
                break;
            }
            
            Favourite item = new Favourite(c.getInt(c.getColumnIndex("_id")),c.getString(c.getColumnIndex("id")),c.getString(c
                .getColumnIndex("title")), c.getString(c.getColumnIndex("papername")), c.getString(c
                    .getColumnIndex("favouritepath")), c.getString(c
                        .getColumnIndex("originpath")), c.getString(c.getColumnIndex("internetpath")), c.getString(c
                            .getColumnIndex("summary")),c.getString(c
                                .getColumnIndex("datecreation")) ,c.getString(c.getColumnIndex("paperid")), c.getString(c.getColumnIndex("volulemid")), c.getString(c.getColumnIndex("plateid")));
            Log.i("favourite", "后面存在的： "+item);
            items.add(item);

        }
        if (c != null) {
            c.close();
        }
        return items;
    }

    
    /**
     * 获取数据库多少条收藏
     * @return
     */
    public int getCount(){
        if (dbHelper == null) {
            return 0;
        }
        // count(*) returns a single row, so moving to the first row and reading column 0 gives the
        // total; a null cursor leaves count at 0.
        Cursor c = dbHelper.query("SELECT count(*) FROM wendaofavourite");
        int count =0;
        if (c != null) {
            c.moveToFirst();   
            count = c.getInt(0);
            c.close();
        }
        return count;
        
    }

}
