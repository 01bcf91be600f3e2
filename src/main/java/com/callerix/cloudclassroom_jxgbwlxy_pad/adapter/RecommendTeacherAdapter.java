/*
 * Shows teachers as avatar-and-name cells, and mode decides how many. Mode 1 caps the count at
 * ROW_SIZE for a single home-page row; any other mode shows the whole list. setList swaps in a new
 * list and refreshes. Avatars load through BitmapUtils from HttpUrls.HTTP plus the avatar path.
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
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Teacher;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 名师头像与姓名；mode 1 为首页的一行（至多 6 位，其余在"更多"里），mode 2 为名师页的全部
 */
public class RecommendTeacherAdapter extends BaseAdapter {
	private static final int ROW_SIZE = 6;
	private Context ctx;
	private List<Teacher> list;
	private int mode;
	private BitmapUtils bitmapUtils;

	public RecommendTeacherAdapter(Context ctx, List<Teacher> list, int mode) {
		this.ctx = ctx;
		this.list = list;
		this.mode = mode;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	public void setList(List<Teacher> list) {
		this.list = list;
		// The list reference is replaced rather than copied, so later changes to the caller's list
		// appear after the next notify.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, with 10 teachers mode 1 shows 6 and mode 2 shows 10; with 4 teachers, both
		// show 4. Positions past the cap never reach getView.
		return mode == 1 ? Math.min(list.size(), ROW_SIZE) : list.size();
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
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_recommend_teacher, parent, false);
		}
		Teacher teacher = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(teacher
				.getTeacher_name());
		// The same image is used for loading and for failure, so a missing avatar looks the same
		// as one still loading.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		bitmapUtils.display(
				(ImageView) convertView.findViewById(R.id.iv_course),
				HttpUrls.HTTP + teacher.getAvatar());
		return convertView;
	}
}
