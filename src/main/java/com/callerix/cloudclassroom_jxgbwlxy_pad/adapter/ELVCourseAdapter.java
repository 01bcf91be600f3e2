/*
 * Renders a course's directory as an expandable list. Each Directory supplies a group Scorm and
 * child Scorms, and a group with no children is itself a playable item. bindItem is the shared
 * path for playable rows: it highlights the row that matches the stored play position and wires
 * clicks to open. For enrolled courses that are not web courses, it also registers the row's
 * download views in DownloadCourseManager's static maps and draws the stored status. open picks a
 * player by the activity's courseware type.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Directory;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.PDFActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.StudyActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.WebVideoActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;

import java.util.List;

/**
 * 课程目录：章（没有节的章本身就是一个条目）和节。已选课时每个条目有下载按钮，
 * 它的视图登记在 DownloadCourseManager 的表里，由下载管理更新。视频条目在课程页里播放并标出这一行，
 * 其他类型打开各自的播放页。
 */
public class ELVCourseAdapter extends BaseExpandableListAdapter {

	/**
	 * Supplies courseware_type, mCourse and playScorm, which are read on every bind and click.
	 */
	private CourseDetailActivity act;
	private Activity ctx;
	private DirectoryFragment frag;
	private LayoutInflater mInflater;
	private List<Directory> list;
	private String course_no;
	/**
	 * setList replaces user_course_id, while assign_id keeps the constructor value.
	 */
	private int user_course_id, assign_id;
	/** 正在播放的一行，-1 为没有；章本身是条目时 child 为 -1 */
	private int groupPosition = -1, childPosition = -1;
	private MyDbHelper dbHelper;
	private DownloadCourseManager downloadManager;

	public ELVCourseAdapter(CourseDetailActivity act, Activity ctx, DirectoryFragment frag, LayoutInflater mInflater,
			List<Directory> list, String course_no, int user_course_id, int userCourseId, int assign_id) {
		this.act = act;
		this.ctx = ctx;
		this.frag = frag;
		this.mInflater = mInflater;
		this.list = list;
		this.course_no = course_no;
		this.user_course_id = user_course_id;
		this.assign_id = assign_id;
		dbHelper = MyDbHelper.getInstance(ctx);
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
	}

	public void setList(List<Directory> list, int user_course_id) {
		this.list = list;
		this.user_course_id = user_course_id;
		notifyDataSetChanged();
	}

	public void onsetPosition(int groupPosition, int childPosition) {
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getmScorms().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's own Scorm rather than the Directory.
		return list.get(groupPosition).getmScorm();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getmScorms().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 每行都新建视图：登记在下载表里的视图不能再拿去显示别的条目
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Inflating with the parent but not attaching keeps the layout root's LayoutParams.
		View view = mInflater.inflate(R.layout.item_elv_group, parent, false);
		Scorm scorm = list.get(groupPosition).getmScorm();
		TextView tv = (TextView) view.findViewById(R.id.tv_group);
		tv.setText(scorm.getSco_name());
		// Only a chapter with no sections is a playable item. A chapter with sections gets no
		// click-to-open and no download views.
		if (getChildrenCount(groupPosition) == 0) {
			bindItem(view, tv, scorm, groupPosition, -1);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_elv_child, parent, false);
		Scorm scorm = list.get(groupPosition).getmScorms().get(childPosition);
		TextView tv = (TextView) view.findViewById(R.id.tv_child);
		tv.setText(scorm.getSco_name());
		((ImageView) view.findViewById(R.id.iv_child)).setImageResource(R.drawable.cell);
		bindItem(view, tv, scorm, groupPosition, childPosition);
		return view;
	}

	private void bindItem(View view, TextView tv, final Scorm scorm, final int group, final int child) {
		// Both indexes must match, so a chapter item (child -1) and its group's first section
		// (child 0) are never highlighted together. Only a match changes the colour, because every
		// view is freshly inflated with the layout's colour.
		if (group == groupPosition && child == childPosition) {
			tv.setTextColor(Color.rgb(81, 115, 164));
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(scorm, group, child);
			}
		});
		// Web courses, and courses without an enrolment for this course, user_course_id and
		// assign_id, stop here with only the click wired, so the download area keeps its layout
		// visibility.
		if (act.courseware_type == CourseType.WEBCOURSE
				|| !dbHelper.isUserCourseHave(act.mCourse.getId(), user_course_id, assign_id)) {
			return;
		}
		final String id = scorm.getCourse_sco_id();
		view.findViewById(R.id.ll_download).setVisibility(View.VISIBLE);
		DownloadCourseManager.pbMaps.put(id, (RoundProgressBar) view.findViewById(R.id.pb_download));
		DownloadCourseManager.ivMaps.put(id, (ImageView) view.findViewById(R.id.iv_download));
		DownloadCourseManager.datapbMaps.put(id, (ImageView) view.findViewById(R.id.iv_data));
		DownloadCourseManager.tvStatus.put(id, (TextView) view.findViewById(R.id.tv_status));
		DownloadCourseManager.tvMaps.put(id, (TextView) view.findViewById(R.id.tv_size));
		// A result of -1 from the database is drawn as NO_DOWNLOAD.
		int status = dbHelper.check_Download_Status(id);
		downloadManager.setViewStatus(id, status == -1 ? DownloadStatus.NO_DOWNLOAD : status);
		view.findViewById(R.id.fl_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the download, lets the fragment refresh its size display, and rebinds
				// every row so it reads its status again.
				downloadManager.downloadCourse(id);
				frag.showDownloadSize();
				notifyDataSetChanged();
			}
		});
	}

	/** 视频在课程页里播放；其他类型带着学习中心给的参数打开播放页，另带条目、课程和选课号以记录学习 */
	private void open(Scorm scorm, int group, int child) {
		Course course = act.mCourse;
		String dir = scorm.getSco_url().split("/")[0];
		Intent intent;
		switch (act.courseware_type) {
		case CourseType.SINGLEVIDEO:
			// Video plays inside the course page, the fragment is told which group and child were
			// opened, and no activity is started.
			act.playScorm(scorm);
			frag.updateDate(true, group, child);
			return;
		case CourseType.PDFCOURSE:
			intent = new Intent(ctx, PDFActivity.class);
			intent.putExtra("type", 8);
			intent.putExtra("scoName", scorm.getSco_name());
			// A downloaded courseware opens 1.pdf from the local course folder, and otherwise from
			// Course.course_url. In both cases the path ends in course_no/folder/1.pdf.
			intent.putExtra("PDFStr", dbHelper.isDownloadHave(scorm.getCourse_sco_id())
					? MyApplication.getCoursePathDir(course_no, dir) + "/1.pdf"
					: Course.course_url + course_no + "/" + dir + "/1.pdf");
			break;
		case CourseType.STUDYCOURSE:
			intent = new Intent(ctx, StudyActivity.class);
			break;
		case CourseType.WEBCOURSE:
			intent = new Intent(ctx, WebVideoActivity.class);
			intent.putExtra("type", 8);
			break;
		// An unknown courseware type opens nothing.
		default:
			return;
		}
		// Every player except video receives the Scorm, the course, the enrolment id and
		// DownloadType set to true.
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("scrom", scorm);
		mBundle.putSerializable("course", course);
		intent.putExtras(mBundle);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtra("DownloadType", true);
		ctx.startActivity(intent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
