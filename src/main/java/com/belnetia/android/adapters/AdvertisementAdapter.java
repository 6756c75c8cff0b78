/*
 * Feeds a Gallery with advertisement images, one cell per map in the list, and copies each map's
 * fields into a ViewHolder. getView asks the shared AsyncAdsImageLoader for the image. A cached
 * drawable is shown at once. Otherwise a default asset is set as the background and the cell is
 * tagged with the image URL. When the load finishes, the callback finds the cell by that URL tag
 * inside the container view and swaps in the image, or the default on failure, then retags the
 * cell with its holder.
 */
package com.belnetia.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belnetia.common.utils.AsyncAdsImageLoader;
import com.belnetia.common.utils.Helpers;
import com.belnetia.common.utils.Resolution;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class AdvertisementAdapter extends BaseAdapter {

	/**
	 * Each map must have non-null values under url, productId, volumeId, plateId, type, adId,
	 * position and image, because getView calls toString on every one of them.
	 */
	private List<Map<String, Object>> orderPicturesList;
	private Context context;
	AsyncAdsImageLoader imageLoader;
	/**
	 * Late images are matched here with findViewWithTag, so the gallery cells must lie inside this
	 * view or their images never land.
	 */
	private View view;

	public AdvertisementAdapter(Context context,
			List<Map<String, Object>> orderPicturesList, View view) {
		this.context = context;
		this.orderPicturesList = orderPicturesList;
		imageLoader = AsyncAdsImageLoader.getInstance();
		this.view = view;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return orderPicturesList != null ? orderPicturesList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An index out of range is caught and logged and gives null, so getView returns the cell
		// without binding it.
		try {
			if (orderPicturesList != null && orderPicturesList.size() > 0)
				return orderPicturesList.get(position);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = new ImageView(context);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView;

			// Each cell is as wide as the screen and fills the gallery's height, and FIT_XY
			// stretches the image to that box.
			convertView.setLayoutParams(new Gallery.LayoutParams(Resolution
					.getInstance().getScreenWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT));

			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(viewHolder);
		} else {
			// A cell whose image is still loading, or gave none, carries its URL as tag: it is
			// bound anew, as a new cell would be.
			viewHolder = convertView.getTag() instanceof ViewHolder ? (ViewHolder) convertView.getTag() : new ViewHolder();
			viewHolder.imageView = (ImageView) convertView;
		}

		Map<String, Object> _entity = (Map<String, Object>) this.getItem(position);
		if (_entity != null) {
			viewHolder.adsUrl = _entity.get("url").toString();
			viewHolder.paperId = _entity.get("productId").toString();
			viewHolder.volumeId = _entity.get("volumeId").toString();
			viewHolder.plateId = _entity.get("plateId").toString();
			viewHolder.type = _entity.get("type").toString();
			viewHolder.adsId= _entity.get("adId").toString();
			viewHolder.position= _entity.get("position").toString();
			
			// def stays true while the cell shows only the default, so a load is requested. A
			// holder with def false already shows a loaded image and is returned as it is.
			if (viewHolder.def) {
				final ViewHolder holder = viewHolder;
				
				// The URL tag is what the callback matches with findViewWithTag, so it is set
				// before the request is made.
				viewHolder.imageView.setTag(_entity.get("image").toString());
				Drawable cachedImage = imageLoader.loadDrawable(_entity.get("image").toString(),
						new AsyncAdsImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String image_url) {
								ImageView imageViewByTag = (ImageView) view.findViewWithTag(image_url);
								if(imageDrawable != null && imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);	   
									// Retagging with the holder lets a later getView reuse this
									// holder instead of treating the cell as still loading.
									imageViewByTag.setTag(holder);
								}else if(imageDrawable == null && imageViewByTag != null) {
									Drawable adsPicture = Helpers.getImageFromAssetFile(context, "default_advertisement.jpg");
									imageViewByTag.setBackgroundDrawable(new SoftReference<Drawable>(adsPicture).get());
								}
							}
						});
				
				// Null means there is no cached copy yet. The default stays as the background and
				// def stays true until a real image is drawn.
				if(cachedImage == null) {
					Drawable adsPicture = Helpers.getImageFromAssetFile(context, "default_advertisement.jpg");
					viewHolder.imageView.setBackgroundDrawable(new SoftReference<Drawable>(adsPicture).get());
					
					viewHolder.def = true;
				}else { 
					viewHolder.imageView.setImageDrawable(cachedImage);
					viewHolder.imageView.setTag(viewHolder);
					
					viewHolder.def = false;
				}
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView imageView;
        public String adsUrl;
        public String paperId;
        public String volumeId;
        public String plateId;
        public String type;
        public String adsId;
        public String position;
		boolean def = true;
	}
}
