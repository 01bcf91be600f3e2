/*
 * Fills the platform's two-line list item with each notice's title on the first line and its
 * creation time on the second, reusing rows that the list hands back.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.NoticeInfo;

import java.util.List;

/**
 * 首页弹出的未读公告列表：标题与发布时间
 */
public class NoticeInfoAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeInfo> list;

	public NoticeInfoAdapter(Context context, List<NoticeInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, and an empty list shows no rows.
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
			// Uses the built-in android.R layout, whose text1 and text2 ids are looked up below,
			// so no app resource is needed.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		NoticeInfo info = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getCreate_time());
		return convertView;
	}
}
