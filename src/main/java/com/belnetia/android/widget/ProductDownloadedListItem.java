/*
 * Builds one list row for a downloaded Paper: its name in black 24-pixel text, the date view
 * hidden, and its cover image. The cover starts as the default drawable; when facepath is set, the
 * image view is tagged with that path and the shared loader is asked for it, returning a cached
 * drawable at once or calling back later. The callback finds the image view by that tag within
 * this row before applying the drawable. The row itself is tagged with its Paper for click
 * handlers.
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

public class ProductDownloadedListItem extends LinearLayout {
	
	private Paper paper;
	private final Context context;
	private AsyncProductImageLoaderWithCache imageLoader;

	public ProductDownloadedListItem(Context context, Paper paper) {
		super(context);
		this.context = context;
		this.paper = paper;
		imageLoader = AsyncProductImageLoaderWithCache.getInstance();
		init();
	}

	/**
	 * Attribute constructor: paper stays null and init is not run, so this row shows nothing.
	 */
	public ProductDownloadedListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void init() {
		String strTitle = paper.name;
		String printingDate = paper.printingDate;
		String image = paper.facepath;

		LinearLayout content = (LinearLayout)View.inflate(context,R.layout.menu_view_newspaper_child, null);
		
		TextView title = (TextView)content.findViewById(R.id.newspaper_title);
		TextView date =(TextView)content.findViewById(R.id.newspaper_date);
		final ImageView imageView = (ImageView)content.findViewById(R.id.newspaper_image);
		
		// COMPLEX_UNIT_PX sets raw pixels, so the size does not scale with screen density.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
		title.setTextColor(Color.BLACK);
		title.setText(strTitle);
		date.setVisibility(GONE);
		
		imageView.setBackgroundResource(R.drawable.product_default);
		if (image != null) {
			imageView.setTag(image);
			Drawable cacheImage = imageLoader.loadDrawable(image, new ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					ImageView imageViewByTag = (ImageView) findViewWithTag(imageUrl);

					if (imageDrawable != null) {
						if (imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
						}
					} else {
						// A null drawable from the loader puts the default image back.
						imageView.setBackgroundResource(R.drawable.product_default);
					}

				}
			});
			// Synchronous result: null means the image is not cached yet and may arrive through
			// the callback.
			if (cacheImage == null) {
				imageView.setBackgroundResource(R.drawable.product_default);
			} else {
				imageView.setBackgroundDrawable(cacheImage);
			}
		} else {
			imageView.setBackgroundResource(R.drawable.product_default);
		}
		
		addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setTag(paper);
	}
	
}
