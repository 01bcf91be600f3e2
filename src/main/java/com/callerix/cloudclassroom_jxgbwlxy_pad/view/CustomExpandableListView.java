/*
 * Replaces the parent's height limit with an AT_MOST bound, so the list reports the total height
 * of its visible rows and never scrolls itself.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在 ScrollView 里的可展开列表：量出全部行的高度，由外面的 ScrollView 滚动。
 */
public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size the size bits of a MeasureSpec can hold, so the bound
		// never cuts the total.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
