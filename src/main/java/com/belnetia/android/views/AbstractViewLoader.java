package com.belnetia.android.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belnetia.common.ZChat;

/**
 * Base of the views shown in the welcome screen's frame. A view is built once by loadComponents,
 * which caches it under its key; later loads show the cached view again.
 */
public abstract class AbstractViewLoader {

	protected Context context;
	protected ViewGroup parent;
	protected String key;
	protected ZChat zchat;
	protected View v;

	public void startLoader(Context context, ViewGroup parent, String key, ZChat zchat) {
		setContextVariable(context, parent, key, zchat);
		v = (View) ZChat.getCache().get(key);
		if (v == null) {
			initComponents();
		}
		// Only the chosen view stays visible in the parent.
		for (int i = 0; i < parent.getChildCount(); i++) {
			parent.getChildAt(i).setVisibility(View.GONE);
		}
		v.setVisibility(View.VISIBLE);
		loadDatas(v);
	}

	public void setContextVariable(Context context, ViewGroup parent, String key, ZChat zchat) {
		this.context = context;
		this.parent = parent;
		this.key = key;
		this.zchat = zchat;
	}

	public View initComponents() {
		loadComponents();
		return v;
	}

	public abstract void loadComponents();

	public abstract void loadDatas(View v);
}
