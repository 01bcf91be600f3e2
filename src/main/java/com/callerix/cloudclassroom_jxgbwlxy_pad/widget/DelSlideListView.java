/*
 * Adds a swipe state machine on top of ListView's touch handling. A down records the point and the
 * row under it. A mostly leftward move then shows that row's delete view and claims the rest of
 * the gesture. While a delete view is shown, the next down hides it and swallows that whole
 * gesture. Events that are not claimed go to the list as usual.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.R;

/**
 * 左滑删除的列表：向左滑动一行时先问监听 isCandelete(position)，可删时露出这一行的删除按钮
 * （行里 id 为 tv_delete 的视图，点它由适配器调 onDelete(position)）。再点列表别处收起按钮并调 onBack()。
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner mOnDeleteListioner;
	private float downX, downY;
	/**
	 * The row under the last down. It is INVALID_POSITION when the touch fell outside any row, and
	 * that blocks sliding.
	 */
	private int downPosition = INVALID_POSITION;
	private View deleteView; // 正露出的删除按钮
	/**
	 * True while the current gesture belongs to this class, so later moves and the up skip the
	 * list's own handling.
	 */
	private boolean sliding;
	private int touchSlop;

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	/** 收起滑出的删除按钮 */
	public void deleteItem() {
		if (deleteView != null) {
			deleteView.setVisibility(View.GONE);
			deleteView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The raw getAction is used, so secondary-pointer events match no case and go straight to
		// the list.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (deleteView != null) {
				// 露出按钮时点别处：收起，这一下不算点了某行
				deleteItem();
				sliding = true;
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onBack();
				}
				return true;
			}
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (sliding) {
				return true;
			}
			float dx = downX - ev.getX();
			// Needs a leftward move of more than twice the touch slop and more than twice the
			// vertical drift. With a slop of 8 and 10 px of vertical drift, dx must exceed 20.
			// isCandelete may be asked again on each such move while it answers no.
			if (dx > touchSlop * 2 && dx > 2 * Math.abs(ev.getY() - downY)
					&& downPosition != INVALID_POSITION && mOnDeleteListioner != null
					&& mOnDeleteListioner.isCandelete(downPosition)) {
				// Rows are children by visible index. If the row or its tv_delete is missing, the
				// gesture stays a normal list gesture.
				View row = getChildAt(downPosition - getFirstVisiblePosition());
				View button = row == null ? null : row.findViewById(R.id.tv_delete);
				if (button != null) {
					sliding = true;
					button.setVisibility(View.VISIBLE);
					deleteView = button;
					// 取消按下状态，抬手时不再当作点了这一行
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel ends a claimed gesture without passing it on, so no row click follows.
			if (sliding) {
				sliding = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
