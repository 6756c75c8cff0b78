/*
 * Lists a video hot region's associated clips in a selection dialog and hands the chosen clip to
 * any app that can play video. doInBackground only copies each clip's name and path into
 * adapterDatas. At click time an online read status selects the stored path; otherwise a file URI
 * is built into the offline region folder with the same file name. The result is always null, so
 * the data travels through the field.
 */
package com.belnetia.android.tasks.newspaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.AssociateContent;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.connection.ReadFactory;
import com.belnetia.common.connection.ReadStatus;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoHotRegionTask extends AsyncTask<Object, Integer, Object>{

	private Context context;
	private Map<String, Object> data;
	/**
	 * Filled in doInBackground, then read on the UI thread by onPostExecute and the click handler.
	 */
	private List<Map<String, String>> adapterDatas = new ArrayList<Map<String, String>>();
	private String hotRegionId;

	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context) params[0];
		this.data = (Map<String, Object>) params[1];
		// Only params 0, 1 and 4 are read, but the array must still hold at least five items.
		this.hotRegionId = params[4].toString();
		List<AssociateContent> associateCntents = (List<AssociateContent>) data.get("listAssociateContent");
		Map<String, String> adapterDataItem = null;
		for(AssociateContent item : associateCntents){
			adapterDataItem = new HashMap<String, String>();
			// The display name is the text before the first dot; a name without a dot is shown whole.
			adapterDataItem.put("name", item.getAssociateContent_name().split("\\.", 2)[0]);
			adapterDataItem.put("url", item.getAssociateContent_path());
			adapterDatas.add(adapterDataItem);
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
			public void onClick(DialogInterface dialog, int which) {
				// The file name is the path after its last slash, so "v/clip.mp4" gives
				// "clip.mp4"; it is only used offline.
				String fileName = adapterDatas.get(which).get("url").toString().substring((adapterDatas.get(which).get("url")).toString().lastIndexOf("/")+1);
				// Read status is checked at click time, not when the list was built, so a change
				// in between takes effect.
				ReadStatus readStatus = ReadFactory.getInstance().getStatus();
				String url = "";
				if(readStatus == ReadStatus.online){
					url = adapterDatas.get(which).get("url").toString();
				}else{
					url = Uri.fromFile(new File(FileDirProvider.OFFLINE_CENTER_REGION_FILES, fileName)).toString();
				}
				
				Intent intent  = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
			    intent.setDataAndType(uri, "video/*");
			    context.startActivity(intent);
			}
		}).create().show();
	}
}
