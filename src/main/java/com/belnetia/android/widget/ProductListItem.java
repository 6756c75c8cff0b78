/*
 * Builds one list row for a Paper in the product list: its name and a prefixed printing date, both
 * in 22-pixel text with the date in rgb(238, 118, 33), plus a cover image. The cover starts as the
 * default drawable; when facepath is set, the image view is tagged with that path and the shared
 * loader either returns a cached drawable immediately or calls back later. The callback looks the
 * image view up by that tag inside this row before setting the drawable, and the row is tagged
 * with its Paper.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.Paper;
import com.belnetia.common.utils.AsyncProductImageLoaderWithCache;
import com.belnetia.common.utils.ImageCallback;

public class ProductListItem extends LinearLayout {
	
	private Paper paper;
	private final Context context;
	private AsyncProductImageLoaderWithCache imageLoader;

	public ProductListItem(Context context, Paper paper) {
		super(context);
		this.context = context;
		this.paper = paper;
		imageLoader = AsyncProductImageLoaderWithCache.getInstance();
		init();
	}

	/**
	 * Attribute constructor: paper stays null and init is not run, so the row stays empty.
	 */
	public ProductListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void init() {
		
		String strTitle = paper.name;
		String strDate = paper.printingDate;
		String image = paper.facepath;

		LinearLayout content = (LinearLayout)View.inflate(context,R.layout.menu_view_newspaper_child, null);
		
		final TextView title = (TextView)content.findViewById(R.id.newspaper_title);
		final TextView date = (TextView)content.findViewById(R.id.newspaper_date);
		final ImageView imageView = (ImageView)content.findViewById(R.id.newspaper_image);
		
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
		title.setTextColor(Color.BLACK);
		title.setText(strTitle);
		// The date is shown as given by printingDate, with no parsing or trimming.
		date.setText("更新至:" + strDate);
		date.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
		date.setTextColor(Color.rgb(238, 118, 33));
		
		imageView.setBackgroundResource(R.drawable.product_default);
		if (image != null) {
			imageView.setTag(image);
			Drawable cacheImage = imageLoader.loadDrawable(image, new ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					// Searches only this row's subtree, matching the tag set from facepath above.
					ImageView imageViewByTag = (ImageView) findViewWithTag(imageUrl);
					if (imageDrawable != null) {
						if (imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						}
					} else {
						imageView.setBackgroundResource(R.drawable.product_default);
					}

				}
			});
			// Null means the loader had no cached copy, so the default stays until the callback
			// delivers one.
			if (cacheImage == null) {
				imageView.setBackgroundResource(R.drawable.product_default);
			} else {
				imageView.setBackgroundDrawable(cacheImage);
			}
		} else {
			imageView.setBackgroundResource(R.drawable.product_default);
		}
		
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Click handlers can read the Paper back from the row's tag.
		setTag(paper);
	}
	
}
