/*
 * Lists CourseNavchild entries as rows, each showing the entry's title beside a fixed icon. The
 * row whose position equals the StudyActivity's index field gets blue text, and every other row
 * gets black text. Rows are recycled through a holder whose fields xUtils ViewUtils fills from the
 * inflated layout. Both refresh methods call notifyDataSetChanged, so every visible row binds
 * again and reads ctx.index afresh.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CourseNavchild;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.StudyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class OtherPdfAdapter extends BaseAdapter {

	/**
	 * Backing list read directly by getCount, getItem and getView, so it must not be null.
	 */
	private List<CourseNavchild> list;
	private StudyActivity ctx;
	private LayoutInflater mInflater;

	public OtherPdfAdapter(StudyActivity ctx, List<CourseNavchild> list) {
		this.ctx = ctx;
		this.list = list;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		MessageHolder holder = null;
		// A layout is inflated only when there is no recycled row; the holder rides along in the
		// view's tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_elv_child, null);
			holder = new MessageHolder();
			// Fills the holder's @ViewInject fields by looking up their ids in the inflated row.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		CourseNavchild mCourseNavchild = list.get(position);
		holder.tv_name.setText(mCourseNavchild.getTitle());

		holder.iv_child.setImageResource(R.drawable.cell);
	
		
		// The highlight is decided at bind time, so a change to ctx.index shows only after the
		// list binds its rows again.
		if(ctx.index==position){
			holder.tv_name.setTextColor(Color.rgb(81, 115, 164));
			
		}else{
			// Needed because a recycled row may still carry the blue highlight from another
			// position.
			holder.tv_name.setTextColor(ctx.getResources().getColor(R.color.black));
			
		}

		return convertView;
	}

	private class MessageHolder {
		
		@ViewInject(R.id.iv_child)
		ImageView iv_child;
		
		@ViewInject(R.id.tv_child)
		TextView tv_name;

	}

	/**
	 * Swaps in a new backing list and redraws; the list is kept as given, not copied.
	 */
	public void refreshList(List<CourseNavchild> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	
private int indexa;
	
     /**
      * Notifying forces every row to bind again, which reapplies the highlight from ctx.index.
      */
     public void refresh(int index){
 		
    	 this.indexa=index;
        notifyDataSetChanged();
     }
     


	 
}
