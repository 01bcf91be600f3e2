/*
 * Lists classes with their name and a status label. The key passed in is kept alongside the list,
 * and setList replaces context, list and key together before redrawing, so later inflations use
 * the new context.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Class;

import java.util.List;

/**
 * 班级列表（班主任班级 key 1、我的班级 key 2、全部班级 key 3）：班级名和是否已结束
 */
public class ClassFragmentAdapter extends BaseAdapter {
	private Context ctx;
	private List<User_Class> list;
	private int key;

	public ClassFragmentAdapter(Context ctx, List<User_Class> list, int key) {
		this.ctx = ctx;
		this.list = list;
		this.key = key;
	}

	public void setList(Context ctx, List<User_Class> list, int key) {
		this.ctx = ctx;
		this.list = list;
		this.key = key;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_class, parent, false);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_class_name);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		User_Class clazz = list.get(position);
		tv_name.setText(clazz.getClass_name());
		// 状态 0 为开班中，其余为已结束
		if (clazz.getStatus() == 0) {
			// Label and colour are set in both branches, so a recycled row never keeps the
			// previous class's status. A status of 1 or -1 alike takes the else branch.
			tv_status.setText("进行中");
			tv_status.setTextColor(Color.rgb(0x2E, 0x7D, 0x32));
		} else {
			tv_status.setText("已结束");
			tv_status.setTextColor(Color.GRAY);
		}
		return convertView;
	}
}
