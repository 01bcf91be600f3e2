/*
 * Feeds a list of Assign batches to a list view, one text row per batch. The row whose assign name
 * equals the name given at construction gets the highlight colour, and every other row gets the
 * default colour.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Assign;

import java.util.List;

/**
 * 批次列表：当前显示的批次用蓝色标出
 */
public class AssignAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Assign> list;
	/**
	 * Set once at construction and never changed, so highlighting a different batch needs a new
	 * adapter.
	 */
	private String selectedName;

	public AssignAdapter(Activity ctx, List<Assign> list, String selectedName) {
		mInflater = LayoutInflater.from(ctx);
		this.list = list;
		this.selectedName = selectedName;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_assign, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_assign_name);
		String name = list.get(position).getAssign_name();
		tv.setText(name);
		// A null assign name never matches, even when selectedName is also null, so such a row
		// gets the default colour.
		tv.setTextColor(name != null && name.equals(selectedName) ? 0xFF3A85D5 : 0xFF222222);
		return convertView;
	}
}
