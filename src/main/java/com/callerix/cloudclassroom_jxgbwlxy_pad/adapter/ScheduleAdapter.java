/*
 * Lists one day's TCourse entries, writing time, course name, teacher and address into a recycled
 * item_schedule row. setData swaps in a new day's list and refreshes. A null list is allowed and
 * shows as empty.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.TCourse;

import java.util.List;

/**
 * 教学日程里一天的安排：时间、课程、授课人、地点
 */
public class ScheduleAdapter extends BaseAdapter {
	private Context ctx;
	private List<TCourse> list;

	public ScheduleAdapter(Context ctx, List<TCourse> list) {
		this.ctx = ctx;
		this.list = list;
	}

	public void setData(List<TCourse> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Null counts as zero, so setData(null) empties the view without getView being called.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_schedule, parent, false);
		}
		// A position is always below getCount, so the list is non-null whenever this runs.
		TCourse course = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(course.getCourse_time());
		((TextView) convertView.findViewById(R.id.tv_course_name)).setText(course.getCourse_name());
		((TextView) convertView.findViewById(R.id.tv_teacher)).setText(course.getTeacher());
		((TextView) convertView.findViewById(R.id.tv_address)).setText(course.getAddress());
		return convertView;
	}
}
