/*
 * Holds public references to the views of one course row, such as the cover, type icon, delete
 * label, lecturer and progress texts, progress bar and bottom bar. It has no behaviour, so the
 * code that uses it must fill each field.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	public ImageView iv_coursebg;
	public ImageView iv_type;
	public TextView tv_delete;
	public TextView course_name;
	public TextView course_time;
	public TextView tv_lecturer;
	public TextView tv_lecturer_introduction;
	public TextView tv_lecturer_period;
	public TextView tv_elective_count;
	public TextView tv_progress;
	public ProgressBar progressBar1;
	public RelativeLayout ll_bottom;
}
