/*
 * A DateAdapter that appends 月 to each month, so "12" shows as 12月.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;

/**
 * 月份条（"12"、"11"…显示为"12月"），选中的一项高亮
 */
public class MonthDateAdapter extends DateAdapter {

	public MonthDateAdapter(Context ctx, String[] months) {
		super(ctx, months);
	}

	/** 换一组月份，并选中第 position 项 */
	public void refresh(String[] months, int position) {
		// Items change before setSelectPosition, so its redraw already uses the new months.
		items = months;
		setSelectPosition(position);
	}

	@Override
	protected String getText(int position) {
		return items[position] + "月";
	}
}
