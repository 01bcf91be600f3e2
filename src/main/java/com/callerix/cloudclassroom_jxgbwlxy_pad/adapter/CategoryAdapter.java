/*
 * Shows course categories as single TextViews and styles the one at the selected index as checked.
 * refreshList swaps the data and refresh moves the highlight, and each of them redraws the list.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Category;

import java.util.List;

/**
 * 课程分类，选中的一项高亮
 */
public class CategoryAdapter extends BaseAdapter {
	private Context ctx;
	private List<Category> list;
	/**
	 * Starts at 0, so the first category is highlighted until refresh is called. An index past the
	 * end highlights nothing.
	 */
	private int selected;

	public CategoryAdapter(Context ctx, List<Category> list) {
		this.ctx = ctx;
		this.list = list;
	}

	public void refreshList(List<Category> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/** 选中第 position 项 */
	public void refresh(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so the root of the item layout must itself be the
		// TextView for this cast to hold.
		TextView tv = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(ctx).inflate(R.layout.item_category,
						parent, false));
		tv.setText(list.get(position).getName());
		// The style is applied on every bind, so a recycled row that was highlighted loses the
		// highlight.
		tv.setTextAppearance(ctx, position == selected ? R.style.VariableCheck_date
				: R.style.Variable_date);
		return tv;
	}
}
