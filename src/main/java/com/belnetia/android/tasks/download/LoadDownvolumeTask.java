/*
 * Queries the Download records of one paper in the background, then overlays a
 * `DownloadExtListView` on the container and hides child 0. Params must be {Context, Paper,
 * FrameLayout, Handler, View}.
 */
package com.belnetia.android.tasks.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.belnetia.android.handler.db.DownloadHandler;
import com.belnetia.android.service_aidl_beans.Download;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.android.widget.DownloadExtListView;
import com.belnetia.common.utils.Helpers;

import java.util.List;

public class LoadDownvolumeTask extends AsyncTask<Object, Integer,Object> {

	private Context context;
    private FrameLayout container;
    private Paper downPaper;
    private Handler handler;
    private View downloadPaperParent;
	@Override
	protected Object doInBackground(Object... params) {
		this.context = (Context) params[0];
		Helpers.showProgress(context);
	    this.downPaper = (Paper) params[1];
	    this.container = (FrameLayout) params[2];
		this.handler = (Handler) params[3];
		this.downloadPaperParent=(View) params[4];
        return DownloadHandler.getInstance().queryDownloadVolumels(downPaper);
	}

	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		List<Download> downloads = (List<Download>) result;
		// An empty or null result only shows a toast; the list view is still added with that
		// result.
		if(downloads==null||downloads.size()==0){
			Toast.makeText(context,"暂无下载数据" ,Toast.LENGTH_SHORT).show();
		}
		// 笼罩其他内容
        DownloadExtListView child = new DownloadExtListView(context, container, downPaper,
                downloads,handler,downloadPaperParent);
        container.addView(child);
        container.getChildAt(0).setVisibility(View.GONE);
        Helpers.closeProgress(context);
	}

}
