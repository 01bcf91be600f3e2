/*
 * Shows a fixed array of strings as TextViews and styles the entry at selectPosition as checked.
 * Subclasses change the label through getText and can swap items directly, because the fields are
 * protected.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

/**
 * 日期条（时间段、年份），选中的一项高亮
 */
public class DateAdapter extends BaseAdapter {
	protected Context ctx;
	protected String[] items;
	/**
	 * Starts at 0, so the first entry is highlighted until setSelectPosition is called.
	 */
	protected int selectPosition;

	public DateAdapter(Context ctx, String[] items) {
		this.ctx = ctx;
		this.items = items;
	}

	public void setSelectPosition(int position) {
		selectPosition = position;
		notifyDataSetChanged();
	}

	/** 显示的文字 */
	protected String getText(int position) {
		// This is the override point for the row label, while getItem still returns the raw
		// string.
		return items[position];
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(ctx).inflate(R.layout.item_date, parent,
						false));
		tv.setText(getText(position));
		tv.setTextAppearance(ctx,
				position == selectPosition ? R.style.VariableCheck_date
						: R.style.Variable_date);
		return tv;
	}
}
