/*
 * Binds DownCourse items into learning-centre rows with ViewHolder caching. Each row shows a cover
 * loaded through BitmapUtils, the name, lecturer and period, and a progress value computed by
 * MyDbHelper from the course and its enrolment. The type given with the list decides whether
 * progress or the batch name appears, and setList changes list and type together so they stay
 * consistent. A hidden delete button in each row reports its position to the registered listener.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.OnDeleteListioner;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 学习中心的课程列表（未学必修 0、必修 1、选修 2、已完成 3）：封面、名称、主讲、学时和学习进度。
 * 行里的“退选”按钮由 DelSlideListView 左滑露出，点它交给监听的 onDelete(position)。
 */
public class OtherCourseListAdapter extends BaseAdapter {
	private List<DownCourse> list;
	/**
	 * Read on every bind: type 0 hides the progress views and shows the batch name on the first
	 * row.
	 */
	private int type;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private MyDbHelper dbHelper;
	private OnDeleteListioner mOnDeleteListioner;

	public OtherCourseListAdapter(Activity ctx, List<DownCourse> list, int type) {
		this.list = list;
		this.type = type;
		mInflater = LayoutInflater.from(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		dbHelper = MyDbHelper.getInstance(ctx);
	}

	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	public void setList(List<DownCourse> list, int type) {
		this.list = list;
		this.type = type;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent. The holder cached in the tag lets recycled rows skip the
			// lookups.
			convertView = mInflater.inflate(R.layout.item_learn_course, null);
			holder = new ViewHolder();
			holder.iv_coursebg = (ImageView) convertView.findViewById(R.id.iv_coursebg);
			holder.course_name = (TextView) convertView.findViewById(R.id.course_name);
			holder.tv_lecturer = (TextView) convertView.findViewById(R.id.tv_lecturer);
			holder.tv_lecturer_period = (TextView) convertView.findViewById(R.id.tv_lecturer_period);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
			holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DownCourse course = list.get(position);
		bitmapUtils.configDefaultLoadingImage(R.drawable.cover);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.cover);
		bitmapUtils.display(holder.iv_coursebg, HttpUrls.HTTP + course.getLogo2());
		holder.course_name.setText(course.getCourse_name());
		holder.tv_lecturer.setText("主讲：" + course.getLecturer());
		holder.tv_lecturer_period.setText("学时：" + course.getPeriod());
		// 进度按选课记录和各节学习时间算，已完成的课为 100；未学必修还没有选课记录，不显示进度
		double progress = dbHelper.getprogressBar(course.getId(), course, course.getUser_course_id());
		// The bar gets the truncated whole number, while the label prints the double as it is, so
		// 37.5 gives a bar at 37 and the text 37.5%. The value is computed even for type 0 rows,
		// where it stays hidden.
		holder.progressBar1.setProgress((int) progress);
		holder.tv_progress.setText(progress + "%");
		// Both progress views are set together on every bind, so a recycled row follows the
		// current type.
		int visible = type == 0 ? View.GONE : View.VISIBLE;
		holder.progressBar1.setVisibility(visible);
		holder.tv_progress.setVisibility(visible);
		holder.tv_delete.setVisibility(View.GONE);
		// 未学必修是一个批次的课，列表上方写批次名
		TextView tv_assign_name = (TextView) convertView.findViewById(R.id.tv_assign_name);
		// Found with findViewById on every bind, because the holder does not cache it.
		tv_assign_name.setText(course.getAssign_name());
		// Only position 0 of a type 0 list shows the batch name, and every other row hides it.
		tv_assign_name.setVisibility(type == 0 && position == 0 ? View.VISIBLE : View.GONE);
		// A new listener on each bind captures this row's position, and with no listener set the
		// click does nothing.
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
