/*
 * Caches Paper records in the paper table, keyed by paperid, through the DBHelper that the private
 * constructor fetches for one eagerly created shared instance. add looks the paper up by id and,
 * when absent, inserts all fourteen columns; otherwise it hands the object to update, which
 * rewrites every column except paperid. query and queryAll copy each column back into new Paper
 * objects and close the cursor in a finally block. The SQL uses '#' markers, some inside quotes
 * and some bare, paired in order with the values in the args list.
 */
package com.belnetia.android.handler.db;

import android.database.Cursor;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.Paper;

import java.util.ArrayList;
import java.util.List;

public class PaperHandler implements DBHandler<Paper> {

    private DBHelper dbHelper = null;
    /**
     * Created when the class loads, so getInstance always returns this object.
     */
    private static PaperHandler instance = new PaperHandler();
    
    private PaperHandler() {
        // Runs in the static initializer, so LauncherApplication.zchat must be set before this
        // class is first used or class initialization fails.
        dbHelper = LauncherApplication.zchat.getDbHelper();
    }
    
    public static PaperHandler getInstance() {
        return instance;
    }

    public void add(Paper obj) {
        if (dbHelper == null||obj==null) {
            return;
        }

        // A row with the same paperid means update instead of a second insert.
        Paper tempItem = query(obj);
        if (tempItem == null) {
            List<String> args = new ArrayList<String>();
            // The fourteen values follow the column order of the INSERT; numeric fields are turned
            // into strings and fill the bare '#' markers, text fields fill the quoted ones.
            args.add(obj.id+"");
            args.add(obj.name);
            args.add(obj.pay+"");
            args.add(obj.volumelId);
            args.add(obj.volumelName);
            args.add(obj.printingDate);
            args.add(obj.headline);
            args.add(obj.isExistRegion+"");
            args.add(obj.plateNum+"");
            args.add(obj.type+"");
            args.add(obj.facepath);
            args.add(obj.facepathPhone);
            args.add(obj.facepathIos);
            args.add(obj.facepathPad);
            dbHelper.executeSQL("INSERT INTO paper" +
                " (paperid,papername,pay,volumelid,volumelname,printingdate,headline,isexistregion,platenum,type,facepath,facepathphone,facepathios,facepathpad) VALUES " +
                    "(#,'#',#,#,'#','#','#',#,#,#,'#','#','#','#')",
                args);
        }else {
            update(obj);
        }
        
    }

    public void delete(Paper obj) {
       
    }

    public void update(Paper obj) {
        List<String> args = new ArrayList<String>();
        args.add(obj.name);
        args.add(obj.pay+"");
        args.add(obj.volumelId);
        args.add(obj.volumelName);
        args.add(obj.printingDate);
        args.add(obj.headline);
        args.add(obj.isExistRegion+"");
        args.add(obj.plateNum+"");
        args.add(obj.type+"");
        args.add(obj.facepath);
        args.add(obj.facepathPhone);
        args.add(obj.facepathIos);
        args.add(obj.facepathPad);
        // paperid is added last so it fills the WHERE marker after the thirteen SET values.
        args.add(obj.id+"");
        dbHelper.executeSQL("UPDATE paper"
            + " SET papername='#',pay=#,volumelid=#,volumelname='#',printingdate='#',headline='#',isexistregion=#,platenum=#,type=#,facepath='#',facepathphone= '#',facepathios= '#',facepathpad= '#' WHERE paperid=#", args);

    }

    public Paper query(Paper obj) {
        if (dbHelper == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(obj.id+"");
        // Only the first matching row is read, even if more rows share the paperid.
        Cursor cursor = dbHelper.query(
            "SELECT * FROM paper WHERE paperid=#", args);
        if (cursor != null) {
            try {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }
                cursor.moveToFirst();
                // obj is reassigned, so the caller's Paper is left untouched and a fresh object
                // carrying the stored values is returned.
                obj = new Paper();            
                obj.id = cursor.getInt(cursor.getColumnIndex("paperid"));
                obj.name = cursor.getString(cursor.getColumnIndex("papername"));
                obj.pay = cursor.getInt(cursor.getColumnIndex("pay"));
                obj.volumelId = cursor.getString(cursor.getColumnIndex("volumelid"));
                obj.volumelName = cursor.getString(cursor.getColumnIndex("volumelname"));
                obj.printingDate = cursor.getString(cursor.getColumnIndex("printingdate"));
                obj.headline = cursor.getString(cursor.getColumnIndex("headline"));
                obj.isExistRegion = cursor.getInt(cursor.getColumnIndex("isexistregion"));
                obj.plateNum = cursor.getInt(cursor.getColumnIndex("platenum"));
                obj.type = cursor.getInt(cursor.getColumnIndex("type"));
                obj.facepath = cursor.getString(cursor.getColumnIndex("facepath"));
                obj.facepathPhone = cursor.getString(cursor.getColumnIndex("facepathphone"));
                obj.facepathIos = cursor.getString(cursor.getColumnIndex("facepathios"));
                obj.facepathPad = cursor.getString(cursor.getColumnIndex("facepathpad"));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading columns makes the method return null after printing
                // the stack trace.
                obj = null;
            } finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }else {
            if (cursor != null) {
                cursor.close();
            }
            // A null cursor means no result, so null is returned.
            return null;
        }
        return obj;
    }

    public void batch(List<Paper> addObjs, List<Paper> updateObjs,
        List<Paper> deleteObjs) {

    }

    public void clear() {
        
        if (dbHelper != null) {
            // Deletes every paper row; nothing happens without a helper.
            dbHelper.executeSQL("DELETE FROM paper");
        }
    }

    public List<Paper> queryAll() {
        List<Paper> list = null;
        if (dbHelper == null) {
            return null;
        }
        Cursor cursor = dbHelper.query("SELECT * FROM paper");
        Paper paper = null;
        if (cursor != null) {
            try {
                // An empty table returns null rather than an empty list; the finally block still
                // closes the cursor on this early return.
                if (cursor.getCount() == 0) {
                    return null;
                }
                list = new ArrayList<Paper>();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each row is reached by absolute position, from 0 up to getCount() - 1.
                    cursor.moveToPosition(i);
                    paper = new Paper();            
                    paper.id = cursor.getInt(cursor.getColumnIndex("paperid"));
                    paper.name = cursor.getString(cursor.getColumnIndex("papername"));
                    paper.pay = cursor.getInt(cursor.getColumnIndex("pay"));
                    paper.volumelId = cursor.getString(cursor.getColumnIndex("volumelid"));
                    paper.volumelName = cursor.getString(cursor.getColumnIndex("volumelname"));
                    paper.printingDate = cursor.getString(cursor.getColumnIndex("printingdate"));
                    paper.headline = cursor.getString(cursor.getColumnIndex("headline"));
                    paper.isExistRegion = cursor.getInt(cursor.getColumnIndex("isexistregion"));
                    paper.plateNum = cursor.getInt(cursor.getColumnIndex("platenum"));
                    paper.type = cursor.getInt(cursor.getColumnIndex("type"));
                    paper.facepath = cursor.getString(cursor.getColumnIndex("facepath"));
                    paper.facepathPhone = cursor.getString(cursor.getColumnIndex("facepathphone"));
                    paper.facepathIos = cursor.getString(cursor.getColumnIndex("facepathios"));
                    paper.facepathPad = cursor.getString(cursor.getColumnIndex("facepathpad"));
                    list.add(paper);
                }
            } catch (Exception e) {
                // If a row fails to read, the rows already added are still returned in list.
                e.printStackTrace();
            } finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

}
