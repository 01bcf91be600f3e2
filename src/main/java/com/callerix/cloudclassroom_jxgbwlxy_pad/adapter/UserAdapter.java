/*
 * Lists GroupUser entries as rows with an avatar and a real name, and supports search by real
 * name. PersonFilter keeps the list it was built over and, on publish, replaces the adapter's data
 * with the matching subset. setData clears the filter, so the next getFilter call builds one over
 * the new list. The row whose real name equals the name given to setSelectedName gets a gray
 * background and the selected and pressed states.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.GroupUser;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 选人页面用户列表
 * 
 */
public class UserAdapter extends BaseAdapter {
	private PersonFilter filter;// 搜索过滤器
	private ArrayList<GroupUser> data;// 数据

	private int selectedPosition = 0;// 有焦点的Item

	private Context ctx;
	private BitmapUtils bitmapUtils;

	/**
	 * In getView this is compared with each row's real name. While it is null, no row is
	 * highlighted.
	 */
	private String name;

	public UserAdapter(Context ctx, ArrayList<GroupUser> data) {
		this.ctx = ctx;
		this.data = data;
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);
	}

	/**
	 * 刷新数据
	 * 
	 * @param data
	 *            数据
	 */
	public void setData(ArrayList<GroupUser> data) {
		this.data = data;
		// Without this, a later search would still filter the list that was held before.
		filter = null;
		notifyDataSetChanged();
	}

	/**
	 * 获得过滤器
	 */
	public Filter getFilter() {
		// The filter is built over the list held at that moment; setData drops it, so the next
		// search runs over the new list.
		if (filter == null)
			filter = new PersonFilter(data);
		return filter;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view and not an error.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置焦点
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * 设置选中的人的姓名
	 * 
	 * @param name
	 */
	public void setSelectedName(String name) {
		this.name = name;
	}

	class ViewHolder1 {
		ImageView image;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		// A new row is inflated only when there is no recycled view, and its lookups are stored in
		// the tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder1();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.person_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}
		GroupUser user = data.get(position);
		holder.name.setText(user.getRealname());
		bitmapUtils.display(holder.image, "http://www.cloudclassroom.example/tm"
				+ user.getAvatar());

		// Every row whose real name matches is highlighted, so users with the same name are all
		// marked. The else branch clears state that a recycled row may still carry.
		if (user.getRealname().equals(name)) {
			convertView.setSelected(true);
			convertView.setPressed(true);
			convertView.setBackgroundColor(ctx.getResources().getColor(
					R.color.gray0));
		} else {
			convertView.setSelected(false);
			convertView.setPressed(false);
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	// 对用户列表进行搜索过滤
	private class PersonFilter extends Filter {
		/**
		 * Filtering always runs over this captured list and not over the current data, so widening
		 * a query brings rows back.
		 */
		private ArrayList<GroupUser> original;

		public PersonFilter(ArrayList<GroupUser> list) {
			original = list;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty query returns the original list itself, which restores the full
			// list.
			if (constraint == null || constraint.length() == 0) {
				results.values = original;
				results.count = original.size();
			} else {
				ArrayList<GroupUser> mList = new ArrayList<GroupUser>();
				for (GroupUser p : original) {
					// The match is a case-insensitive substring test, so "an" matches "Anna".
					if (p.getRealname().toUpperCase()
							.contains(constraint.toString().toUpperCase())) {
						mList.add(p);
					}
				}

				results.values = mList;
				results.count = mList.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The adapter now shows the filtered list, while original stays unchanged for the next
			// query.
			data = (ArrayList<GroupUser>) results.values;
			notifyDataSetChanged();
		}

	}
}
