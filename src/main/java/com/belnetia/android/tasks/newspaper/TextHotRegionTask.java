/*
 * Turns a text hot region's associated files into a pick list and opens the chosen file as text.
 * doInBackground takes context, region data, page url, paper name and region id, and resolves each
 * file to a local path. Online, a file not yet in the hot-region cache is downloaded there;
 * offline, the path points into the offline folder. A name and a path per file go into
 * adapterDatas. onPostExecute closes progress and shows a selection dialog, and a pick reads the
 * file on a new thread and starts ContentActivity with its content. The task's result is always
 * null, so the entries travel through the field.
 */
package com.belnetia.android.tasks.newspaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Toast;

import com.belnetia.android.ContentActivity;
import com.belnetia.android.R;
import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.AssociateContent;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.error.ConnectionException;
import com.belnetia.common.modules.connect.ConnectionHandler;
import com.belnetia.common.modules.connect.ConnectionModule;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TextHotRegionTask extends AsyncTask<Object, Integer, Object> {

	private Context context;
	private Map<String, Object> data;
	private String url;
	private String paperName;
	private List<Map<String, String>> adapterDatas;
	private String hotRegionId;
	
	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context) params[0];
		this.data = (Map<String, Object>) params[1];
		this.url = params[2].toString();
		this.paperName = params[3].toString();
		this.hotRegionId = params[4].toString();
		// Created before the loop, so the dialog is still built from the entries gathered before
		// any failure.
		adapterDatas = new ArrayList<Map<String, String>>();
		//下载文本数据
		ConnectionHandler conn = (ConnectionHandler) LauncherApplication.zchat.getModuleManager().getModule(ConnectionModule.class);
		// The list must be present; a null list throws NullPointerException at the loop, which
		// sits outside the try.
		List<AssociateContent> associateCntents = (List<AssociateContent>) data.get("listAssociateContent");
		File f = null;
		InputStream in = null;
		Map<String, String> adapterDataItem = null;
		for(AssociateContent item : associateCntents){
			try {
				// The local file name is the part after the last slash, so "a/b/doc.htm" gives
				// "doc.htm"; a path with no slash is used whole.
				String fileName = item.getAssociateContent_path().substring(item.getAssociateContent_path().lastIndexOf("/") + 1);
				ReadStatus status = ReadFactory.getInstance().getStatus();
				if(status == ReadStatus.online){//在线情况下
					f = new File(FileDirProvider.HOT_REGION_FILE_CACHE, fileName);
					// An already cached file is reused without contacting the server.
					if(!f.exists()){
						in = conn.sendRequest(item.getAssociateContent_path());
						if(!f.exists()){
							Helpers.writeFile(in, f.getPath());
						}
						if(in != null) in.close();
					}
				}else{//离线情况下
					// Offline paths are not checked here; a missing file is only reported when the
					// user picks it.
					f = new File(FileDirProvider.OFFLINE_CENTER_REGION_FILES, fileName);
				}
				adapterDataItem = new HashMap<String, String>();
				// The display name is the text before the first dot, so "news.txt" gives "news". A
				// name with no dot makes substring throw, and the catch below then ends the loop.
				adapterDataItem.put("name", item.getAssociateContent_name().substring(0, item.getAssociateContent_name().indexOf(".")));
				adapterDataItem.put("url", f.getPath());
				adapterDatas.add(adapterDataItem);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (ConnectionException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Helpers.closeProgress(context);
		
		//选择对话框设置
		String[] dialogListItems = new String[adapterDatas.size()];
		for(int i = 0;i < adapterDatas.size();i ++){
			dialogListItems[i] = adapterDatas.get(i).get("name").toString();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.pleaseSelect)
		.setItems(dialogListItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				Helpers.showProgress(context);
				// The file is read off the UI thread. Showing a Toast from this worker thread
				// needs a Looper, hence prepare and loop until the toast has gone.
				new Thread(){
					public void run() {
						File f = new File(adapterDatas.get(which).get("url").toString());
						if(!f.exists()){
							Helpers.closeProgress(context);
							Looper.prepare();
							Toast.makeText(context, R.string.fileNotExist, 200).show();
							Helpers.quitLooperAfter(3500);
							Looper.loop();
							return;
						}
						InputStream in = null;
						try {
							in = new FileInputStream(f);
							String content = Helpers.readFile(in);
							// Each opening gets a new random id; the title is the entry name, url
							// is the caller's page url, and textHot is set to "yes".
							Intent intent = new Intent(context, ContentActivity.class);
							intent.putExtra("content", content);
							intent.putExtra("id", UUID.randomUUID().toString());
							intent.putExtra("paperName", paperName);
							intent.putExtra("title", adapterDatas.get(which).get("name").toString());
							intent.putExtra("url", url);
							intent.putExtra("textHot", "yes");
							context.startActivity(intent);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							return;
						} finally{
							// Runs on success and after either read failure, so the indicator
							// shown at the pick is always closed.
							Helpers.closeProgress(context);
						}
					}
				}.start();
			
			}
		}).create().show();
	}
}
