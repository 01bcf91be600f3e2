/*
 * Fills a home-page grid with RecommendCourse cells. Each cell shows the course name, a cover
 * loaded by xUtils BitmapUtils from HttpUrls.HTTP plus logo2, and a corner badge chosen by the
 * adapter-wide type. Rows are recycled through convertView.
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
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 首页推荐频道的课程格子；type 1 最新、2 最热、3 精品，在封面角上标出
 */
public class RecommendAdapter extends BaseAdapter {
	/**
	 * Indexed by type, so index 0 is a blank placeholder and the real badges sit at indexes 1 to
	 * 3.
	 */
	private static final String[] TYPE_NAMES = { "", "新", "热", "精" };
	private Context ctx;
	private List<RecommendCourse> list;
	/**
	 * There is one type per adapter, so every cell carries the same badge, or none.
	 */
	private int type;
	private BitmapUtils bitmapUtils;

	public RecommendAdapter(Context ctx, List<RecommendCourse> list, int type) {
		this.ctx = ctx;
		this.list = list;
		this.type = type;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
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
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_recommend_course, parent, false);
		}
		RecommendCourse course = list.get(position);
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		// Out-of-range types such as 0 or 4 hide the badge. Since type never changes, a recycled
		// row never needs the badge shown again.
		if (type >= 1 && type <= 3) {
			tv_type.setText(TYPE_NAMES[type]);
		} else {
			tv_type.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(course
				.getCourse_name());
		// The loading and failure images are configured before each display call. This cover shows
		// bg_subject_image while it loads or if loading fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		bitmapUtils.display(
				(ImageView) convertView.findViewById(R.id.iv_course),
				HttpUrls.HTTP + course.getLogo2());
		return convertView;
	}
}
