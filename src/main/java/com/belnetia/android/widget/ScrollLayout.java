/*
 * Lays its children side by side and scrolls between them one child-width at a time. curScreen is
 * the page index: setToScreen jumps at once, while snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame. Touch handling takes a horizontal drag of more than 30 px
 * away from the children. On release, it picks the next, previous or same page by how far the
 * finger moved.
 */
package com.belnetia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each; a swipe moves to the next or the previous page.
 */
public class ScrollLayout extends ViewGroup {

	private Scroller scroller;
	private int curScreen;
	private float downX;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after a size change; for example, page 2 at width 480
		// scrolls to x 960.
		scrollTo(curScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	public void setToScreen(int whichScreen) {
		// Clamps to the last page. With no children the upper bound is -1, and the max still gives
		// page 0.
		curScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(curScreen * getWidth(), 0);
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation lasts 2 ms per pixel, so a full 480 px page takes 960 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		curScreen = whichScreen;
		invalidate();
	}

	public int getCurScreen() {
		return curScreen;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Only a move of more than 30 px horizontally from the down point is taken over, so taps
		// and small moves still reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 30;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			// The threshold is a quarter of the width by integer division. At 480 px a drag of
			// -150 passes -120 and goes to the next page, while a shorter drag snaps back to
			// curScreen.
			if (deltaX < -getWidth() / 4) {
				snapToScreen(curScreen + 1);
			} else if (deltaX > getWidth() / 4) {
				snapToScreen(curScreen - 1);
			} else {
				snapToScreen(curScreen);
			}
			return true;
		}
		return true;
	}
}
