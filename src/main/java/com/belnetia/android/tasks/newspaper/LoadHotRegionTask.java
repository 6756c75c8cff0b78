/*
 * Resolves what a tapped hot region on a newspaper page is linked to and opens it. The caller
 * passes context, region id, tap x and y, page url and paper name. doInBackground reads the
 * region's data from the newspaper module when the read status is online, or otherwise from a
 * local offline XML file. onPostExecute runs on the UI thread, closes the progress indicator and
 * dispatches on that data. Text, image and video regions go to further tasks, each started with a
 * fresh progress indicator; link and excel notes open without one.
 */
package com.belnetia.android.tasks.newspaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.log.Logger;
import com.belnetia.common.modules.newspaper.NewsPaperModule;
import com.belnetia.common.parser.newspaper.OfflineRegionActionProtocol;
import com.belnetia.common.utils.Global;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class LoadHotRegionTask extends AsyncTask<Object, Integer, Map<String, Object>>{

	private Context context;
	private String url;
	/**
	 * Tap coordinates come from the string form of params 2 and 3, so either a Float or a numeric
	 * String works; only the image task uses them.
	 */
	private float x;
	private float y;
	private String paperName;
	private String id;
	/**
	 * Static, so one setting applies to every later task in the process until it is reset; it is
	 * only read in online mode.
	 */
	public static boolean isPreview = false;
	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		// The parameter order is fixed. A short array throws ArrayIndexOutOfBoundsException, and a
		// null in any slot but the first throws NullPointerException on toString.
		this.context = (Context)params[0];
		this.id = params[1].toString();
		this.x = Float.parseFloat(params[2].toString());
		this.y = Float.parseFloat(params[3].toString());
		this.url=params[4].toString();
		this.paperName = params[5].toString();
		Map<String, Object> datas = null;
		ReadStatus readStatus = ReadFactory.getInstance().getStatus();
		NewsPaperModule newsPaperModule = (NewsPaperModule) LauncherApplication.zchat.getModuleManager().getModule(NewsPaperModule.class);
		if(readStatus == ReadStatus.online){
			if(isPreview){
				datas = newsPaperModule.loadPreviewHotRegionDatas(context, id);
			}else{
				datas = newsPaperModule.loadHotRegionDatas(context, id);
			}
			
		}else{
			// The offline data sits beside the offline page, with every "htm" in the path
			// replaced, so "/a/page.htm" becomes "/a/page.xml".
			String path = Global.OFFLINE_LOAD_URL.replace("htm", "xml");
			// The parser returns a map keyed by region id, so an id missing from the file yields
			// null. Read or parse failures are only printed, so both cases reach onPostExecute as
			// null.
			try (InputStream is = new FileInputStream(new File(path))) {
				//定位到指定热区id的返回数据
				datas = (Map) OfflineRegionActionProtocol.getInstance().parse(is).get(id);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}
	
	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);
		Helpers.closeProgress(context);
		// Null or empty data ends here with a toast, and nothing is opened.
		if(result == null || result.size() == 0){
			Toast.makeText(context, "当前无法查看该热区！", 200).show();
			return;
		}
		// The region's own fields sit under mapRegion; without that entry the task stops silently.
		Map map = (Map) result.get("mapRegion");
		if(map == null) {
			return;
		}
		//根据关联类型去执行不同的操作
		Object associateTypeObj = map.get("associateType");
		
		Logger.debug("hot region associate type : " + associateTypeObj);
		Logger.debug("hot region id : " + map.get("region_id"));
		// An absent or empty associateType falls through to the note content. A non-empty one is
		// matched case-insensitively, and an unrecognised value does nothing.
		if(associateTypeObj != null && !associateTypeObj.equals("")){
			String associateType = associateTypeObj.toString().toLowerCase();
			if(associateType.equals("text") || associateType.equals("corpus")){//显示html界面
				Helpers.showProgress(context);
				// Text and video tasks get the page url and paper name, while the image task gets
				// the tap coordinates in those two slots instead.
				Object[] objs = {context, result, url, paperName, id};
				new TextHotRegionTask().execute(objs);
			}else if(associateType.equals("image") || associateType.equals("photos")){//显示图片且拖动浏览
				Helpers.showProgress(context);
				Object[] objs = {context, result, x, y, id};
				new ImageHotRegionTask().execute(objs);
			}else if(associateType.equals("video") || associateType.equals("movies")){//跳到播放器
				Helpers.showProgress(context);
				Object[] objs = {context, result, url, paperName, id};
				new VideoHotRegionTask().execute(objs);
			}else if(associateType.equals("googlemap")){//跳到纯网页谷歌地图界面
				// The map address is fixed and does not depend on the region data.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ditu.google.cn/maps?q=%E5%8D%97%E4%BA%AC%E5%B8%82&hl=zh-CN&ie=UTF8&ll=32.070356,118.807182&spn=0.171649,0.291481&sll=32.060255,118.796877&sspn=1.373338,2.331848&brcurrent=3,0x35b58c9b668dcd83:0x8ffbb60b79df1b06,0%3B5,0,0&hnear=%E6%B1%9F%E8%8B%8F%E7%9C%81%E5%8D%97%E4%BA%AC%E5%B8%82&t=m&z=12"));
				context.startActivity(intent);
			}
		}else{//没有关联类型则显示便签类型
			// Note fields are read as strings; shadeContent_content holds either the link target
			// or the spreadsheet address, depending on shadeContent_type.
			Map<String, String> shadeContents = (Map)result.get("mapShadeContent");
			if(shadeContents == null){
				return;
			}
			String type = shadeContents.get("shadeContent_type");
			if(type != null && !type.equals("")){
				type = type.toLowerCase();
				if(type.equals("link")){
					Object[] objs = {context, shadeContents.get("shadeContent_content"), id};
					new LinkHotRegionTask().execute(objs);
				}else if(type.equals("excel")){
					Intent intent = new Intent(context, ExcelHotRegionActivity.class);
					intent.putExtra("url", shadeContents.get("shadeContent_content"));
					context.startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Fills the screen with a WebView and loads the url extra set by the excel branch above.
	 */
	public static class ExcelHotRegionActivity extends Activity{
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			WebView webView = new WebView(this);
			setContentView(webView);
			String excelUrl = getIntent().getStringExtra("url");
			webView.loadUrl(excelUrl);
		}
	}
}
