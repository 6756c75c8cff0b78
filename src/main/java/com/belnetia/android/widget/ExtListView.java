/*
 * Lists papers as large centered rows and reports a tap to the delegate. The delegate gets the
 * paper id as a string, the paper's volumelId and the tapped row layout. A tap does nothing when
 * no delegate is set, and a null or empty list leaves the view blank.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.android.R;
import com.belnetia.android.service_aidl_beans.Paper;

import java.util.List;

public class ExtListView extends LinearLayout {
	private List<Paper> dataSource;
	private ExtListViewDelegate delegate;
	
	public interface ExtListViewDelegate {
		public void onItemClick(String paperId, String volumelId, LinearLayout l);
	}
	
	public ExtListViewDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(ExtListViewDelegate delegate) {
		this.delegate = delegate;
	}
	
	public ExtListView(Context context) {
		super(context);
	}
	
	/**
	 * The rows are built once here. setDelegate can still be called afterwards, because the click
	 * listener reads the field at tap time.
	 */
	public ExtListView(Context context, List<Paper> dataSource) {
		super(context);
		this.dataSource = dataSource;
		init();
	}

	private void init() {
		if (dataSource == null || dataSource.size() == 0)
			return;
		
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		for (int i = 0; i < dataSource.size(); i++) {
			final Paper item = dataSource.get(i);

			final LinearLayout l = new LinearLayout(getContext());
			l.setGravity(Gravity.CENTER);
			l.setOrientation(LinearLayout.VERTICAL);
			
			TextView t = new TextView(getContext());
			t.setGravity(Gravity.CENTER);
			t.setTag(t.getId());
			t.setTextSize(30.0f);
			t.setTextColor(Color.BLACK);
			t.setText(item.getName());
			t.setPadding(0, 20, 0, 20);
			// The listener sits on the TextView rather than the row, and the text is sized to fill
			// the row.
			t.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					if (delegate != null) {
						delegate.onItemClick(item.getId() + "", item.getVolumelId(), l);
					}
				}
			});

			l.addView(t,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
			l.setBackgroundResource(R.drawable.download_item_selector);
			
			addView(l, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
