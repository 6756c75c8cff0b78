/*
 * Shows plate names in a list. Each row has a marker image that is visible only where the parallel
 * magics list holds 1 at the same position. Null lists are replaced by empty ones, so counting and
 * binding never see null.
 */
package com.belnetia.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <li>Description: 版名适配器</li> 
 */
public class NameDialogListAdapter extends BaseAdapter {

	private Context context;
	private List<String> names;
	private List<Integer> magics;
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder;
	
	
	public NameDialogListAdapter(Context context, List<String> names, List<Integer> magics) {
		this.context = context;
		this.names = names == null ? new ArrayList<String>() : names;
		this.magics = magics == null ? new ArrayList<Integer>() : magics;
	}


	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the name string itself, not a holder or view.
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.plate_name_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.plateName);
			viewHolder.isMagic = (ImageView) convertView.findViewById(R.id.isMagic);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(names.get(position));
		
		// When magics is shorter than names, the marker stays hidden for rows past its end. The
		// stored Integer is unboxed before it is compared with 1.
		if(magics.size() > 0 && position < magics.size() && magics.get(position) == 1) {
			viewHolder.isMagic.setVisibility(View.VISIBLE);			
		}else {
			viewHolder.isMagic.setVisibility(View.GONE);			
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView isMagic;
	}
}
