package com.belnetia.android.tasks.newspaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.belnetia.android.R;
import com.belnetia.common.utils.Helpers;

public class LinkHotRegionTask extends AsyncTask<Object, Integer, String[]> {
	private Context context;
	private String content;
	private String hotRegionId;

	@Override
	protected String[] doInBackground(Object... params) {
		this.context = (Context) params[0];
		this.content = params[1].toString();
		this.hotRegionId = params[2].toString();
		String[] contents=this.content.split(";");
		for (int i=0;i<contents.length;i++) {
			String item = contents[i];
			if (!item.startsWith("http://") && !item.startsWith("https://")) {
				item = "http://" + item ;
				contents[i]=item;
			}
		}
		return contents;
	}
	
	@Override
	protected void onPostExecute(final String[] result) {
		super.onPostExecute(result);
		Helpers.closeProgress(context);
		if(result==null || result.length==0) {
			return;
		}
		// Item positions match `result`, so `which` indexes the chosen link directly.
		new AlertDialog.Builder(context).setTitle(R.string.pleaseSelect).setItems(result, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String uri=result[which];
				if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
					uri = "http://" + uri;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				context.startActivity(intent);
			}
		}).create().show();
	}
	

}
