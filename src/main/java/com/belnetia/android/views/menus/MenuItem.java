/*
 * Base tab of a menu bar: a vertical, centered LinearLayout with an icon above a label. toNormal
 * and toActive switch it between a plain look and a highlighted look, and isNormal reports which
 * one is current. Subclasses supply onClick and use the context and zchat that the full
 * constructor stores. Only the full constructor creates the image and text views that toNormal and
 * toActive change.
 */
package com.belnetia.android.views.menus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetia.android.app.LauncherApplication;
import com.belnetia.common.ZChat;
import com.belnetia.common.utils.Resolution;

public abstract class MenuItem extends LinearLayout{
	
	private boolean isNormal = true;
	
	private int bgResid;

	private int normalImgResid;

	private int activeImgResid;

	private int textResid;

	private int normalTextColor;

	private int activeTextColor;

	private ImageView image;

	private TextView text;
	
	protected Context context;
	
	protected ZChat zchat;

	public MenuItem(Context context) {
		super(context);
	}

	public MenuItem(Context context, int bgResid, int normalImgResid, int activeImgResid,
			int textResid, int normalTextColor, int activeTextColor){
		super(context);
		this.bgResid = bgResid;
		this.normalImgResid = normalImgResid;
		this.activeImgResid = activeImgResid;
		this.textResid = textResid;
		this.normalTextColor = normalTextColor;
		this.activeTextColor = activeTextColor;
		this.context = context;
		// The context must be an Activity whose Application is a LauncherApplication, or these
		// casts throw ClassCastException.
		this.zchat = ((LauncherApplication)((Activity)context).getApplication()).getZChat();
		initItem(context);
	}

	private void initItem(Context context) {
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(context);
		// The icon is 10% of screen width wide and 8% of it high. On a 720-pixel-wide screen that
		// is 72 by 57 pixels, since 57.6 is truncated.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(Resolution.getInstance().getScreenWidth()*.1), (int)(Resolution.getInstance().getScreenWidth()*.08));//按屏幕宽度设置图标大小
		addView(image, lp.width, lp.height);
		text = new TextView(context);
		text.setText(textResid);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 23.0F);
		// toNormal at the end of initItem replaces this color with normalTextColor at once.
		text.setTextColor(Color.rgb(166, 2, 2));
		addView(text, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toNormal();
	}

	public void toNormal(){
		setBackgroundColor(Color.TRANSPARENT);
		image.setImageResource(normalImgResid);
		text.setTextColor(normalTextColor);
		isNormal = true;
	}

	public void toActive(){
		setBackgroundResource(bgResid);
		image.setImageResource(activeImgResid);
		text.setTextColor(activeTextColor);
		isNormal = false;
	}
	
	public boolean isNormal(){
		return isNormal;
	}
	
	public abstract void onClick();

}
