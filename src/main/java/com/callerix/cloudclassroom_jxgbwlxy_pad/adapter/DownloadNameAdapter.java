/*
 * Feeds a list view from the given enrolment list: each row shows the tv_name text of the
 * enrolment at its position, and count, item and id all follow the list's order.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;

import java.util.List;

/**
 * 一门课的几次选课：必修的写出批次名，选修的写“选修课”
 */
public class DownloadNameAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<User_Course> list;

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it appear when the view
	 * refreshes.
	 */
	public DownloadNameAdapter(Activity ctx, List<User_Course> list) {
		mInflater = LayoutInflater.from(ctx);
		this.list = list;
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
		// The id is just the position, so it changes whenever rows are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows scrolled away come back as convertView and are inflated only when none is given;
		// the text is set on every call so a reused row never keeps the previous name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_download_name, null);
		}
		// Type 0 gives the required label followed by the batch name; any other type, not only 1,
		// gives the elective label.
		User_Course userCourse = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(userCourse.getType() == 0
				? "必修课：" + userCourse.getAssign_name() : "选修课");
		return convertView;
	}
}
