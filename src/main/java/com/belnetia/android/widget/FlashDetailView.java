/*
 * Inflates a detail page showing a title, text, date and image, and shows it over the other
 * children of a container. addView appends the page and hides every earlier child. The back button
 * shows those children again and removes the page. The page is built in the constructor, so
 * setDrawable works before or after addView.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.common.utils.Resolution;

public class FlashDetailView {
	
	String title;
	String contents;
	String date;
	Drawable image;
	Context context;
	RelativeLayout topLayout;
	
	View childView;
	TextView titleView;
	TextView contentsView;
	TextView dateView;
	ImageView imageView;
	ViewGroup container;
	
	public FlashDetailView(String title, String contents, String date, ViewGroup container, Context context) {
		this.title = title;
		this.contents = contents;
		this.date= date;
		this.container = container;
		this.context = context;	
		
		init();
	}
	
	private void init() {
		childView = View.inflate(context, R.layout.flash_detail, null);
		
		titleView = (TextView) childView.findViewById(R.id.title);
		contentsView = (TextView) childView.findViewById(R.id.content);
		dateView = (TextView) childView.findViewById(R.id.date);
		imageView = (ImageView) childView.findViewById(R.id.image);
		
		topLayout = (RelativeLayout) childView.findViewById(R.id.flash_top_bar);
		// The top bar is 9.3% of the screen height. For example, a 1280 px screen gives
		// (int)119.04 = 119 px.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (Resolution.getInstance().getScreenHeight() * 0.093));
		topLayout.setLayoutParams(para);
		
		titleView.setText(title);
		contentsView.setText(contents);
		dateView.setText(date);
		
		Button backBtn = (Button) childView.findViewById(R.id.contentBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The loop stops before the last child, which is this page as long as nothing was
				// added after it, and the page is then removed.
				for(int i=0; i<container.getChildCount()-1; i++) {
					View child = container.getChildAt(i);
					child.setVisibility(View.VISIBLE);
				}
				
				container.removeView(childView);
			}
		});
		
	}
	
	public void setDrawable(Drawable d) {
		if (imageView != null) {
			imageView.setBackgroundDrawable(d);
		}
		
	}
	
	public void addView() {
		container.addView(childView);
		// Hides every child except the last one, which is the page appended on the line above.
		for(int i=0; i<container.getChildCount()-1; i++) {
			View child = container.getChildAt(i);
			child.setVisibility(View.GONE);
		}
			
	}
}
