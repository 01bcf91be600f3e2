/*
 * Backs the expandable chapter list in the player's popup. Each Directory is one group: its
 * chapter Scorm is the header and its section Scorms are the children. Every row is inflated
 * fresh. bind writes the name and tints the entry whose course_sco_id equals indexScoID. play
 * attaches a click handler that closes act.popupWindow and then calls act.PlayVideo. A chapter
 * header gets a click handler only when it has no sections, so a chapter that has sections just
 * expands.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Directory;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SingleVideoActivity;

import java.util.ArrayList;

/**
 * 播放窗口的课程列表：章和节，正在播放的一项高亮。点一节（或没有节的章）关掉列表并播放它。
 */
public class PopupListAdapter extends BaseExpandableListAdapter {

	private SingleVideoActivity act;
	private LayoutInflater mInflater;
	private ArrayList<Directory> list;
	/**
	 * Holds the course_sco_id of the item now playing. Because equals(null) is false, a null value
	 * highlights no row.
	 */
	private String indexScoID;

	public PopupListAdapter(SingleVideoActivity act, Activity ctx, LayoutInflater mInflater, ArrayList<Directory> list,
			String indexScoID) {
		this.act = act;
		this.mInflater = mInflater;
		this.list = list;
		this.indexScoID = indexScoID;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each Directory's mScorms must be non-null, because size() is called on it. An empty list
		// makes the chapter itself the playable row.
		return list.get(groupPosition).getmScorms().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the chapter Scorm rather than the Directory, so getGroup and getChild both hand
		// out Scorm objects.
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_elv_group, parent, false);
		Scorm scorm = list.get(groupPosition).getmScorm();
		bind((TextView) view.findViewById(R.id.tv_group), scorm);
		// A chapter with sections only expands when tapped. With zero sections it plays like a
		// section would.
		if (getChildrenCount(groupPosition) == 0) {
			play(view, scorm);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.item_elv_child, parent, false);
		Scorm scorm = list.get(groupPosition).getmScorms().get(childPosition);
		((ImageView) view.findViewById(R.id.iv_child)).setImageResource(R.drawable.cell);
		bind((TextView) view.findViewById(R.id.tv_child), scorm);
		play(view, scorm);
		return view;
	}

	private void bind(TextView tv, Scorm scorm) {
		tv.setText(scorm.getSco_name());
		// Only the playing item is tinted. Rows here are never reused, so no row needs resetting
		// to the default color.
		if (scorm.getCourse_sco_id().equals(indexScoID)) {
			tv.setTextColor(Color.rgb(81, 115, 164));
		}
	}

	private void play(View view, final Scorm scorm) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed first, and then the activity is handed the tapped Scorm to
				// play.
				act.popupWindow.dismiss();
				act.PlayVideo(scorm);
			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
