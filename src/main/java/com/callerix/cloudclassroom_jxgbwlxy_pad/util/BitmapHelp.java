/*
 * Lazily creates one shared BitmapUtils bound to the application context, so keeping it in a
 * static field never holds an activity.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用的 BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
