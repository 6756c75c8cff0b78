/*
 * Eagerly created singleton that stores download records in the wendaoDownload table, keyed by the
 * pair paperId and volumelId. Statements use # placeholders, filled in order from a list of
 * strings, and run through the DBHelper taken from the shared ZChat instance. Numbers go in as
 * decimal text and names go through quoteText. Reads map table columns by position into Download
 * objects. queryDownloadedPaper matches against the paper table to list the papers that have
 * downloads.
 */
package com.belnetia.android.handler.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.provider.DBHelper;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DownloadHandler implements DBHandler<Download> {
  /**
   * Created when the class is first initialized, so first use must come after LauncherApplication
   * has set zchat and its DBHelper. Otherwise the constructor fails on a null zchat or keeps a
   * null helper, and most methods then do nothing or return null.
   */
  private static DownloadHandler instance = new DownloadHandler();
  
  private DBHelper dbHelper;
  
  private DownloadHandler () {
    dbHelper = LauncherApplication.zchat.getDbHelper();
  }
  
  public static DownloadHandler getInstance () {
    return instance;
  }
  
  @Override
  public void add(Download obj) {
    if (dbHelper != null) {
      if (obj != null) {
        // Upsert: if a row already exists for the same paperId and volumelId, it is updated
        // instead of a second row being inserted.
        Download t = query(obj);
        if (t == null) {
          List<String> params = new ArrayList<String>();
          params.add(obj.getPaperId() + "");
          params.add(obj.getVolumelId() + "");
          // The name is quoted and escaped, while the numeric fields go in as plain decimal text.
          params.add(quoteText(obj.getVolumelName()));
          params.add(obj.getStatus() + "");
          params.add(obj.getAction() + "");
          dbHelper.executeSQL(
              "INSERT INTO wendaoDownload (paperId,volumelId,volumelName,status,action) VALUES (#,#,#,#,#)", params);
        } else {
          update(obj);
        }
      }
    }
  }

  @Override
  public void delete(Download obj) {
    if (dbHelper != null) {
      if (obj != null) {
        List<String> params = new ArrayList<String>();
        params.add(obj.getPaperId() + "");
        params.add(obj.getVolumelId() + "");
        dbHelper.executeSQL(
            "DELETE FROM wendaoDownload WHERE paperId=# AND volumelId=#", params);
      }
    }
  }
  
  public void deleteVolumels (Download obj) {
    if (dbHelper != null) {
      if (obj != null) {
        List<String> params = new ArrayList<String>();
        params.add(obj.getPaperId() + "");
        dbHelper.executeSQL("DELETE FROM wendaoDownload WHERE paperId=#", params);
      }
    }
  }

  @Override
  public void clear() {
    
  }

  @Override
  public void update(Download obj) {
    if (dbHelper != null) {
      if (obj != null) {        
        List<String> params = new ArrayList<String>();
        // The parameter order must match the placeholders: the three SET values first, then the
        // two key columns used in WHERE.
        params.add(quoteText(obj.getVolumelName()));
        Logger.debug("update volumel name:" + obj.getVolumelName());
        params.add(obj.getStatus() + "");
        params.add(obj.getAction() + "");
        params.add(obj.getPaperId() + "");
        params.add(obj.getVolumelId() + "");
        Logger.debug("update status:" + obj.getStatus());
        dbHelper.executeSQL("UPDATE wendaoDownload SET volumelName=#,status=#,action=# WHERE paperId=# AND volumelId=#", params);
      }
    }    
  }

  @Override
  public Download query(Download obj) {
    Download t = null;
    if (dbHelper != null) {
      if (obj != null) {
        List<String> params = new ArrayList<String>();
        params.add(obj.getPaperId() + "");
        params.add(obj.getVolumelId() + "");
        Cursor cursor = dbHelper.query("SELECT * FROM wendaoDownload WHERE paperId=# AND volumelId=#", params);
        // A record is built only when exactly one row matches; zero or several matching rows both
        // give null.
        if (cursor != null && cursor.getCount() == 1) {
          cursor.moveToFirst();
          try {
            // Columns are read by position: 0 paperId, 1 volumelId, 2 volumelName, 3 status, 4
            // action, and 5 the creation date as text, parsed by Helpers.stringToDate.
            t = new Download(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getString(2),
               cursor.getInt(3),
               cursor.getInt(4),
               Helpers.stringToDate(cursor.getString(5)));
          } catch (ParseException pe) {
            // On a parse failure t stays null, so the caller sees the same result as for a missing
            // row.
            pe.printStackTrace();
          }
          cursor.close();
        }else{
          cursor.close();
        }
      }
    }
    return t;
  }

  @Override
  public List<Download> queryAll() {
    // Returns null, not an empty list, when the table has no rows. Rows come newest first by
    // dateCreation.
    List<Download> result = null;
    if (dbHelper != null) {
      Cursor cursor = dbHelper.query("SELECT * FROM wendaoDownload ORDER BY dateCreation DESC");
      if (cursor.getCount() != 0) {
        result = new ArrayList<Download>();
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);
          try {
            result.add(new Download(
                cursor.getInt(0),
                cursor.getInt(1),
                cursor.getString(2),
               cursor.getInt(3),
               cursor.getInt(4),
               Helpers.stringToDate(cursor.getString(5))));
          } catch (ParseException pe) {
            // A row whose date cannot be parsed is left out, and the loop goes on with the next
            // row.
            pe.printStackTrace();
          }              
        }
        cursor.close();
      } else {
        cursor.close();
      }
    }
    return result;
  }
  
  public List<Paper> queryDownloadedPaper () {
    List<Paper> paperList = null;
    
    // Selects the paper rows whose id appears in at least one download row. Each paper appears
    // once, however many volumes it has.
    String sql = "SELECT p.paperid,p.papername,p.printingdate,p.facepathios,p.facepathphone,p.facepathpad,p.facepath " +
    		"FROM paper p WHERE p.paperid in " +
    		"(SELECT DISTINCT d.paperId FROM wendaoDownload d ORDER BY d.dateCreation DESC)";
    Cursor cursor = dbHelper.query(sql);
    if (cursor != null) {
      // Gives null when no paper matches, as queryAll does for an empty table.
      if (cursor.getCount() != 0) {
        paperList = new ArrayList<Paper>();
        for (int i = 0; i < cursor.getCount(); i++) {
          cursor.moveToPosition(i);
          Paper downPaper = new Paper();
          downPaper.setId(cursor.getInt(0));
          downPaper.setName(cursor.getString(1));
          downPaper.setPrintingDate(cursor.getString(2));
          downPaper.setFacepathIos(cursor.getString(3));
          downPaper.setFacepathPhone(cursor.getString(4));
          downPaper.setFacepathPad(cursor.getString(5));
          downPaper.setFacepath(cursor.getString(6));
          paperList.add(downPaper);
        }
        cursor.close();
      }else{
        cursor.close();
      }
    }
    return paperList;
  }
  
  public List<Download> queryDownloadVolumels(Paper paper) {
    int paperId = paper.getId();
    // The paper id is an int and is concatenated directly. Rows are sorted by volume name
    // descending as text, so for example "9" sorts before "10".
    String sql = "SELECT * FROM wendaoDownload WHERE paperId=" + paperId + " ORDER BY volumelName DESC";
    List<Download> downvolumeList = new ArrayList<Download>();
    if (dbHelper != null) {
      Cursor cursor = dbHelper.query(sql);
      for(int i=0;i<cursor.getCount();i++){
        cursor.moveToPosition(i);
        // Only the first five columns are copied; the creation date is not read here.
        Download downvolume = new Download();
        downvolume.setPaperId(cursor.getInt(0));
        downvolume.setVolumelId(cursor.getInt(1));
        downvolume.setVolumelName(cursor.getString(2));
        downvolume.setStatus(cursor.getInt(3));
        downvolume.setAction(cursor.getInt(4));
        downvolumeList.add(downvolume);
      }
      cursor.close();
      // Gives an empty list when the paper has no downloads; null is returned only when there is
      // no helper.
      return downvolumeList;
    }
    return null;
  }

  @Override
  public void batch(List<Download> addObjs, List<Download> updateObjs,
      List<Download> deleteObjs) {
    
  }

  private static String quoteText(String value) {
    // String.valueOf turns a null name into the text null. sqlEscapeString then wraps the value in
    // single quotes and doubles any inner ones, so it's becomes 'it''s'.
    return DatabaseUtils.sqlEscapeString(String.valueOf(value));
  }

}
