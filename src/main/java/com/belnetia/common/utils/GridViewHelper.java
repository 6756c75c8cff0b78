package com.belnetia.common.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belnetia.android.R;
import com.belnetia.android.adapters.BaseHoloer;
import com.belnetia.android.adapters.MyBaseAdapter;
import com.belnetia.android.widget.ScrollLayout;

import java.util.List;

/**
 * Lays datas out as pages of columns x rows cells, the pages side by side in a ScrollLayout. A tap
 * on a cell runs its holder's onItemClick.
 */
public class GridViewHelper {

	private static GridViewHelper instance = new GridViewHelper();

	private int columns = 1;
	private int rows = 1;
	private int whichScreen;

	private GridViewHelper() {
	}

	public static GridViewHelper getInstance() {
		return instance;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setWhichScreen(int whichScreen) {
		this.whichScreen = whichScreen;
	}

	public ScrollLayout createGridView(Context context, ViewGroup parent, List<?> datas,
			Class<? extends MyBaseAdapter> adapterClass) {
		ScrollLayout scrollLayout = new ScrollLayout(context);
		int pageSize = columns * rows;
		// The cells share the screen's width; the grid takes about half of its height.
		int itemWidth = Resolution.getInstance().getScreenWidth() / columns * 3 / 4;
		int itemHeight = Resolution.getInstance().getScreenHeight() / 2 / rows * 3 / 4;
		for (int start = 0; start < datas.size(); start += pageSize) {
			GridView grid = new GridView(context);
			grid.setNumColumns(columns);
			grid.setAdapter(createAdapter(context, adapterClass,
					datas.subList(start, Math.min(start + pageSize, datas.size())), itemWidth,
					itemHeight));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					((BaseHoloer) view.getTag()).onItemClick();
				}
			});
			scrollLayout.addView(grid);
		}
		parent.addView(scrollLayout, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		scrollLayout.setToScreen(whichScreen);
		return scrollLayout;
	}

	private MyBaseAdapter createAdapter(Context context, Class<? extends MyBaseAdapter> adapterClass,
			List<?> pageDatas, int itemWidth, int itemHeight) {
		try {
			MyBaseAdapter adapter = adapterClass.getConstructor(Context.class, int.class)
					.newInstance(context, R.layout.topic_gridview_item);
			adapter.setDatas(pageDatas);
			adapter.setItemWidth(itemWidth);
			adapter.setItemHeight(itemHeight);
			return adapter;
		} catch (Exception e) {
			throw new IllegalArgumentException(adapterClass + " needs (Context, int)", e);
		}
	}
}
