/*
 * Binds Course items into rows that hold a cover, name, lecturer, elective count and online time,
 * and caches the row's child views in a ViewHolder stored as the view's tag. Covers load through
 * xUtils BitmapUtils from HttpUrls.HTTP joined with the course's logo2 path, with one placeholder
 * for loading and for failure. Each row's delete button starts hidden and passes its position to
 * the registered OnDeleteListioner. setList swaps the data and redraws.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.OnDeleteListioner;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 课程列表（频道、专题、讲师课程、搜索结果）；行里的删除按钮交给 OnDeleteListioner
 */
public class CourseListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Course> list;
	/**
	 * Obtained once from BitmapHelp. Its default images are configured again on every bind before
	 * display.
	 */
	private BitmapUtils bitmapUtils;
	/**
	 * May stay null, in which case clicks on delete do nothing.
	 */
	private OnDeleteListioner onDeleteListioner;

	public CourseListAdapter(Context ctx, List<Course> list, int courseType) {
		this.ctx = ctx;
		this.list = list;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	public void setList(List<Course> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnDeleteListioner(OnDeleteListioner onDeleteListioner) {
		this.onDeleteListioner = onDeleteListioner;
	}

	@Override
	public int getCount() {
		// 搜索页在搜索之前没有列表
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On the first use of a row, the child views are found once and cached in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_course_list, parent, false);
			holder = new ViewHolder();
			holder.iv_coursebg = (ImageView) convertView
					.findViewById(R.id.iv_coursebg);
			holder.course_name = (TextView) convertView
					.findViewById(R.id.course_name);
			holder.tv_lecturer = (TextView) convertView
					.findViewById(R.id.tv_lecturer);
			holder.tv_elective_count = (TextView) convertView
					.findViewById(R.id.tv_elective_count);
			holder.course_time = (TextView) convertView
					.findViewById(R.id.course_time);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Course course = list.get(position);
		holder.course_name.setText(course.getCourse_name());
		// Each label is a fixed caption plus the field, and a null field prints as null after the
		// caption.
		holder.tv_lecturer.setText("主讲：" + course.getLecturer());
		holder.tv_elective_count.setText("选课人数：" + course.getElective_count());
		holder.course_time.setText("上线时间：" + course.getCreate_time());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		// The URL is a plain concatenation, so logo2 must be a path relative to HttpUrls.HTTP.
		bitmapUtils.display(holder.iv_coursebg, HttpUrls.HTTP + course.getLogo2());
		// 左滑（DelSlideListView）才露出删除按钮
		holder.tv_delete.setVisibility(View.GONE);
		// A new listener is set on every bind so that it captures this bind's position. Keeping
		// the old one would report the position of the row's previous item.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDeleteListioner != null) {
					onDeleteListioner.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
