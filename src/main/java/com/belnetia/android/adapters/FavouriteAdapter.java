/*
 * Lists saved favourites. Each row shows the title, paper name, summary and a formatted save time,
 * plus a checkbox image for multiple selection. Checked ids are kept in the static delList, which
 * each new adapter resets. getView redraws every row's checkbox from that list because rows are
 * recycled. multipleDelete then removes each checked id from the database handler, its file under
 * the favourites directory and the in-memory list, refreshes the view and clears the selection.
 */
package com.belnetia.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.handler.db.FavouriteHandler;
import com.belnetia.android.service_aidl_beans.Favourite;
import com.belnetia.common.FileDirProvider;
import com.belnetia.common.log.Logger;
import com.belnetia.common.utils.Helpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <li>Description: 收藏内容适配器</li> 
 */
public class FavouriteAdapter extends BaseAdapter {
	private List<Favourite> favourites;
	private Context context;
	private FavouriteHandler favouriteHandler = FavouriteHandler.getInstance();
	private ListView favouriteLV;
	/**
	 * Static and shared by every instance; removeArticleId edits it without needing an adapter.
	 */
	public static List<String> articleIds = new ArrayList<String>();
	/**
	 * Holds the favourite ids checked for deletion. It is static, so it outlives the adapter until
	 * the next constructor replaces it with an empty list.
	 */
	public static List<String> delList;
	
	public FavouriteAdapter(Context context, List<Favourite> favourites,
			ListView favouriteLV) {
		this.favourites = favourites;
		this.context = context;
		this.favouriteLV = favouriteLV;
		delList = new ArrayList<String>();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<Favourite> getFavourites() {
		return favourites;
	}

	public void setFavourites(List<Favourite> favourites) {
		this.favourites = favourites;
	}

	@Override
	public int getCount() {
		return favourites != null && favourites.size() > 0 ? favourites.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		return favourites != null && favourites.size() > position ? favourites
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.favourites_listview_item, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.favourites_item_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.favourites_item_date);
			holder.paperNameView = (TextView) convertView.findViewById(R.id.favourites_item_paper_name);
			holder.summaryView = (TextView) convertView.findViewById(R.id.favourites_item_paper_summary);
			holder.delView = (ImageView)convertView.findViewById(R.id.delimg);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final  ViewHolder finalHolder = holder;
		final Favourite favourite = (Favourite)getItem(position);
		if(favourite != null) {
			Logger.debug("favourite id :"+favourite.getId());
			holder.titleView.setText(favourite.getTitle());
			holder.paperNameView.setText(favourite.getPaperName());
			holder.timeView.setText(getFormatDateStr(favourite.getDateCreation()));
			
			String tempSummary = null;
			final String summary = favourite.getSummary();
			// A null or blank summary leaves tempSummary null, which clears any text a recycled
			// row still shows. Otherwise line breaks are removed so the summary stays on one line.
			if(summary != null && !summary.trim().equals("")) {
				tempSummary = summary.replaceAll("\n", "");
			} 

			holder.summaryView.setText(tempSummary);

			// The checkbox state is rebuilt from delList on every bind, since a recycled row may
			// still carry another favourite's state.
			holder.isdel = false;
			holder.delView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_unselected));
			for(int i=0;i<delList.size();i++) {
				if(favourite.getId().equals(delList.get(i))) {
					holder.isdel = true;
					holder.delView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_selected));
					break;
				}
			}
			// A fresh listener is set on each bind, so a click toggles the favourite now shown: it
			// adds or removes that favourite's id in delList and flips the image to match.
			holder.delView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (finalHolder.isdel) {
						delList.remove(favourite.getId());
						finalHolder.delView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_unselected));
						finalHolder.isdel = false;
					}else {
						delList.add(favourite.getId());
						finalHolder.delView.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_selected));
						finalHolder.isdel = true;
					}
				}
			});
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		boolean isdel;
		public TextView titleView, timeView, paperNameView, summaryView, articleIdTextView;
		public ImageView delView;
	}

	String currentDate, yearTime, mouthTime, dayTime;
	/**
	 * Reads the stored date as fixed-width text: year at 0-4, month at 5-7, day at 8-10, hour at
	 * 11-13 and ":minutes" at 13-16. It therefore needs at least 16 characters laid out as
	 * year-month-day hour:minutes.
	 */
	private String getFormatDateStr(String date) {
		String result = null;
		yearTime = date.substring(0, 4);
		mouthTime = date.substring(5, 7);
		dayTime = date.substring(8, 10);
		int hourTime = 0;
		currentDate = Helpers.getFixFormatDate();
		Log.i("favourite", "dayTime: "+dayTime+"           "+currentDate.substring(8, 10));
		Log.i("favourite", "mouthTime: "+mouthTime+"         "+currentDate.substring(5,7));
		// Today is matched by comparing the rebuilt year-month-day with Helpers.getFixFormatDate.
		// A stored hour of 14 with ":30" gives "2:30 PM", while hours up to 12 keep their text,
		// such as "09:05 AM".
		if((yearTime+"-"+mouthTime+"-"+dayTime).equals(currentDate)) {
			hourTime = Integer.parseInt(date.substring(11,13));
			Log.i("favourite", "hourTime: "+hourTime);
			if(hourTime <=12) {
				result = date.substring(11, 16)+" AM";
			}else {
				result = (hourTime -12)+date.substring(13, 16) +" PM";
			}
		}else if(mouthTime.equals(currentDate.substring(5,7)) && (Integer.parseInt(currentDate.substring(8, 10)) - Integer.parseInt(dayTime) == 1)){
			result = "昨天";
		}else {
			result = mouthTime+"月"+dayTime+"日";
		}
		return result;
	}
	
	private boolean isContains(String articleId) {
		for(String id : articleIds) {
			if(id.equals(articleId)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean removeArticleId(String articleId) {
		// Returning right after remove keeps the for-each loop from advancing its iterator over
		// the changed list; only the first match is removed.
		for(String id : articleIds) {
			if(id.equals(articleId)) {
				articleIds.remove(id);
				return true;
			}
		}
		return false;
	}
	
	private boolean removeData(String articleId) {
		for(Favourite f : favourites) {
			if(f.getId().equals(articleId)) {
				favourites.remove(f);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 when nothing is checked, and 1 after every checked id has been processed.
	 */
	public int multipleDelete(){
		if(delList == null|| delList.size()==0) {
			return 0;
		}else {
			for(int i=0; i<delList.size();i++) {
				favouriteHandler.deleteById(delList.get(i));
				
				String filePath = FileDirProvider.FAVOURITE+"/"+delList.get(i).toString();
				Helpers.deleteFile(new File(filePath));
				
				// Index-based removal with break drops only the first favourite carrying this id.
				for(int j=0;j<favourites.size();j++) {
					if(favourites.get(j).getId().equals(delList.get(i))) {
						favourites.remove(j);
						break;
					}
				}
			}
			 this.notifyDataSetChanged();
			 delList.clear();
			 return 1;
		}
	}
}
