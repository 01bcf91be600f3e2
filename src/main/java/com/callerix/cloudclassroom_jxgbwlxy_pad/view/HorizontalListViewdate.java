/*
 * Lays an adapter's items side by side in one LinearLayout inside a horizontal scroll view. Every
 * item view is built anew on each data change, with no recycling, and each gets its own click
 * handler bound to its position.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向日期列表：把适配器的每一项横排，可左右滑动，点击回调 OnItemClickListener
 */
public class HorizontalListViewdate extends HorizontalScrollView {
	private LinearLayout content;
	private ListAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	/**
	 * Both notifications rebuild every item view, so adapter changes show without further calls.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListViewdate(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		content = new LinearLayout(context);
		addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first, so its changes no longer rebuild this strip.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listener = l;
	}

	/** 滚动到第 position 项 */
	public void setSelection(int position) {
		// Positions past the last item are ignored. HorizontalScrollView clamps the target, so
		// items near the end may not reach the left edge.
		if (position < content.getChildCount()) {
			smoothScrollTo(content.getChildAt(position).getLeft(), 0);
		}
	}

	private void fill() {
		content.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// convertView is always null, so the adapter builds a fresh view for every item.
			View item = adapter.getView(i, null, content);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The AdapterView argument is null, so listeners may use only the view,
						// the position and the id.
						listener.onItemClick(null, v, position,
								adapter.getItemId(position));
					}
				}
			});
			content.addView(item);
		}
	}
}
