/*
 * Badge text view whose whole look comes from layout attributes; it adds no code to TextView.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 未读数圆点（外观在布局里设置）
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
