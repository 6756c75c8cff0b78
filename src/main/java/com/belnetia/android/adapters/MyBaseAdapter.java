package com.belnetia.android.adapters;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a grid cell page: GridViewHelper hands it its datas and the cell size.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected List<?> datas;
	protected int itemWidth;
	protected int itemHeight;

	public void setDatas(List<?> datas) {
		this.datas = datas;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}
}
