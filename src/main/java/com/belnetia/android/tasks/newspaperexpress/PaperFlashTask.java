/*
 * Fetches up to twenty news flashes for one paper in the background, then caches the paper id,
 * name and raw result and starts the news-flash view loader inside the cached container view. The
 * arguments to execute must come in this order: context, paper id, paper name.
 */
package com.belnetia.android.tasks.newspaperexpress;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.android.service_aidl_beans.logic.NewFlashLogic;
import com.belnetia.android.views.ViewFlashLoader;
import com.belnetia.common.ZChat;
import com.belnetia.common.cache.Cache;
import com.belnetia.common.utils.Helpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PaperFlashTask extends AsyncTask<Object, Object, Object> {
	private Context context;
	private Cache cacheManager = ZChat.getCache();
	private String paperId;
	private String paperName;

	@Override
	protected Object doInBackground(Object... args) {
		context = (Context) args[0];
		paperId = args[1].toString();
		paperName = args[2].toString();

		List<String> param = new ArrayList<String>();
		param.add(paperId);
		param.add("");
		param.add("0");
		param.add("20");

		// The logic result is cast to Map, so any other non-null type would throw here.
		return (Map) NewFlashLogic.getInstance().logic(context, param);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The progress dialog is closed first, and a null result is still cached under flashes
		// before the loader starts.
		Helpers.closeProgress(context);
		cacheManager.put("flashPaperId", paperId);
		cacheManager.put("flashPaperName", paperName);
		cacheManager.put("flashes", result);
		ViewFlashLoader.getInstance().startLoader(context,
				(ViewGroup) ZChat.getCache().get("container"),
				"menu_view_newsflash", LauncherApplication.zchat);
	}
}
