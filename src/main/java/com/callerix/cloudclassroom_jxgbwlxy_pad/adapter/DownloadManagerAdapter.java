/*
 * Backs an expandable list of offline downloads, where each group is a DownloadManager entry that
 * holds a course and its Scorm coursewares. Child rows are inflated fresh, and their ring, icons
 * and labels are stored in DownloadCourseManager's static maps under the courseware id.
 * setViewStatus then draws the status read from MyDbHelper, and later download events update the
 * same views. refreshisEdit toggles the checkboxes, and the course-detail link hands the group's
 * course to the fragment's pop.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownloadManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;

import java.util.List;

/**
 * 离线下载列表：一组是一门课（点“课程详情”进课程页），组下是它的课件。课件的进度圈、图标和文字登记到
 * DownloadCourseManager 的表里，由下载更新；点下载按钮开始/暂停；编辑时显示勾选框。
 */
public class DownloadManagerAdapter extends BaseExpandableListAdapter {
	/**
	 * Public, and refreshList replaces the reference rather than editing the list in place.
	 */
	public List<DownloadManager> list;
	private LearnCenterFragment frag;
	private LayoutInflater mInflater;
	private MyDbHelper dbHelper;
	private DownloadCourseManager downloadManager;
	/**
	 * False until refreshisEdit sets it, and every child bind reads it to show or hide the
	 * checkbox.
	 */
	private boolean isEdit;

	public DownloadManagerAdapter(Activity ctx, LearnCenterFragment frag,
			List<DownloadManager> list, LayoutInflater mInflater) {
		this.frag = frag;
		this.list = list;
		this.mInflater = mInflater;
		dbHelper = MyDbHelper.getInstance(ctx);
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
	}

	public void refreshList(List<DownloadManager> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void refreshisEdit(boolean isEdit) {
		this.isEdit = isEdit;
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
		return list.get(groupPosition);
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
		// Ids are plain positions, so they change whenever the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 组不能点开合，刷新后新出现的组也总是展开
		if (!isExpanded) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}
		// A new group view is inflated on every call, and convertView is never reused.
		View view = mInflater.inflate(R.layout.item_download_group, null);
		// Final so that the click listener opens the course bound in this call.
		final Course course = list.get(groupPosition).getmCourse();
		((TextView) view.findViewById(R.id.tv_course_name)).setText(course.getCourse_name());
		view.findViewById(R.id.tv_course_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				frag.pop(course);
			}
		});
		return view;
	}

	// 每行都新建视图：登记在下载表里的视图不能再拿去显示别的课件
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_download_child, null);
		Scorm scorm = list.get(groupPosition).getmScorms().get(childPosition);
		((TextView) view.findViewById(R.id.tv_sco_name)).setText(scorm.getSco_name());
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		checkBox.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// The checked state is set from the Scorm's flag on every bind, so it follows the data
		// rather than the recycled view.
		checkBox.setChecked(scorm.getFlag());

		final String id = scorm.getCourse_sco_id();
		view.findViewById(R.id.ll_download).setVisibility(View.VISIBLE);
		// Registering overwrites any earlier view for the same id, so only the most recently bound
		// row receives updates.
		DownloadCourseManager.pbMaps.put(id, (RoundProgressBar) view.findViewById(R.id.pb_download));
		DownloadCourseManager.ivMaps.put(id, (ImageView) view.findViewById(R.id.iv_download));
		DownloadCourseManager.datapbMaps.put(id, (ImageView) view.findViewById(R.id.iv_data));
		DownloadCourseManager.tvStatus.put(id, (TextView) view.findViewById(R.id.tv_status));
		DownloadCourseManager.tvMaps.put(id, (TextView) view.findViewById(R.id.tv_size));
		// A result of -1 is drawn as NO_DOWNLOAD, and any other value is passed through as the
		// status.
		int status = dbHelper.check_Download_Status(id);
		downloadManager.setViewStatus(id, status == -1 ? DownloadStatus.NO_DOWNLOAD : status);
		// 下载完的课件点整行播放，不再点按钮重新下载
		if (status != DownloadStatus.DOWNLOAD_COMPLETE) {
			view.findViewById(R.id.fl_download).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the download starts, every row is rebuilt, so each status is read
					// again from the database and the views are registered again.
					downloadManager.downloadCourse(id);
					notifyDataSetChanged();
				}
			});
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
