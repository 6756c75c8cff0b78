/*
 * Builds the newspaper screen through a single shared loader: it inflates the layout, sets its top
 * bar to 9% of screen height, adds it to the parent at full size, caches the view under its key,
 * then starts LoadPaperDatasTask to fill it.
 */
package com.belnetia.android.views;

import android.view.View;
import android.widget.LinearLayout;

import com.belnetia.android.R;
import com.belnetia.android.tasks.newspaper.LoadPaperDatasTask;
import com.belnetia.common.ZChat;
import com.belnetia.common.utils.Resolution;

public class ViewNewsPaperLoader extends AbstractViewLoader {

	private static ViewNewsPaperLoader instance = new ViewNewsPaperLoader();
	
	private ViewNewsPaperLoader() {}
	
	public static ViewNewsPaperLoader getInstance() {
	    return instance;
	}
	
	@Override
	public void loadComponents() {
		v = View.inflate(context, R.layout.menu_view_newspaper, null);
		((LinearLayout)v.findViewById(R.id.newspaper_top_bar)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(Resolution.getInstance().getScreenHeight() * .09)));
		parent.addView(v, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ZChat.getCache().put(key, v);
		// The task gets context, zchat and the new view in this order, so the view must already be
		// inflated and cached before execute runs.
		Object[] objs = {context, zchat, v};
		new LoadPaperDatasTask().execute(objs);
	}
	
	

	@Override
	public void loadDatas(View v) {
		
	}

}
