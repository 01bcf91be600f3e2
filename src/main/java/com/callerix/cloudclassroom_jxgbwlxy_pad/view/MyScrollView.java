/*
 * Reports each new scroll offset to at most one listener, after the normal scroll handling has
 * run.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知 ScrollListener 的 ScrollView
 */
public class MyScrollView extends ScrollView {
	private ScrollListener scrollListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Only the new x and y are passed on; the old offsets are dropped.
			scrollListener.ScrollChanged(l, t);
		}
	}
}
