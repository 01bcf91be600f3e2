/*
 * Shows a list of Subject entries as rows with a cover image, a name, a course count and a total
 * period, with both numbers drawn in blue. getView inflates item_subject only when no recycled row
 * is passed in, sizes the image once and keeps the injected holder in the row's tag, so later
 * calls only rebind the data. refresh swaps in a new list and asks the list view to redraw.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Subject;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 分类列表
 * 
 */
public class SubjectListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context ctx;
	private List<Subject> list;
	private BitmapUtils bitmapUtils;

	/**
	 * 构造函数
	 * 
	 * @param c
	 *            上下文
	 * @param mSubjects
	 *            分类列表
	 */
	public SubjectListAdapter(Context c, List<Subject> mSubjects) {
		ctx = c;
		list = mSubjects;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same BitmapUtils instance handles every image this adapter loads.
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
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
	public View getView(int position, View converView, ViewGroup parent) {
		SubjectListHolder holder;
		if (converView == null) {
			converView = mInflater.inflate(R.layout.item_subject, null);
			holder = new SubjectListHolder();
			ViewUtils.inject(holder, converView);
			// Measuring with UNSPECIFIED gives the image's natural size from its layout before the
			// row is attached, so it can be used as the base width.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			holder.iv_course.measure(w, h);
			int width = holder.iv_course.getMeasuredWidth();
			// Screens narrower than 1280 shrink the image by a sixth of the shortfall: a width of
			// 1024 subtracts (1280 - 1024) / 6 = 42.
			if (MyApplication.getWidth() < 1280) {
				width -= (1280 - MyApplication.getWidth()) / 6;
			}
			// Keeps a fixed 158:216 ratio, so a width of 158 gives a height of 216.
			int height = width * 216 / 158;
			holder.iv_course.setLayoutParams(new LinearLayout.LayoutParams(
					width, height));
			converView.setTag(holder);
		} else {
			holder = (SubjectListHolder) converView.getTag();
		}
		String imageUrl;
		// These defaults are set on the shared BitmapUtils before each display call, so they apply
		// to this row's load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		// 课程图片
		imageUrl = "http://www.cloudclassroom.example/tm"
				+ list.get(position).getLogo2();
		bitmapUtils.display(holder.iv_course, imageUrl);
		holder.subject_name.setText(list.get(position).getName());
		int count = list.get(position).getCourse_count();
		String str = String.format(
				ctx.getResources().getString(R.string.tv_course_count), count);
		// The span covers the first place where the count's digits appear in the formatted text.
		int start = str.indexOf(String.valueOf(count));
		int end = start + String.valueOf(count).length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
				R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.course_count.setText(style);

		// The total is divided by 60 and rounded to one decimal place: 135 gives 2.25, times 10 is
		// 22.5, which rounds to 23, giving 2.3.
		float total_period = (float) (Math
				.round((float) list.get(position).getTotal_period() / 60 * 10)) / 10;

		str = String.format(
				ctx.getResources().getString(R.string.tv_total_period),
				total_period);
		// Finding the span depends on the formatted text containing String.valueOf(total_period)
		// exactly, for example "2.3".
		start = str.indexOf(String.valueOf(total_period));
		end = start + String.valueOf(total_period).length();
		SpannableStringBuilder style1 = new SpannableStringBuilder(str);
		style1.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(
				R.color.blue)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The blue number stays inside the parentheses added around the whole period text.
		holder.total_period.setText(new SpannableStringBuilder("(").append(style1).append(")"));
		return converView;
	}

	/**
	 * 刷新数据
	 * 
	 * @param mSubjects
	 *            分类数据
	 */
	public void refresh(List<Subject> mSubjects) {
		// The new list is stored by reference, and the next getCount and getView calls read it.
		list = mSubjects;
		notifyDataSetChanged();
	}

	/**
	 * ViewUtils.inject fills these fields by matching each ViewInject id inside the inflated row.
	 */
	private class SubjectListHolder {
		@ViewInject(R.id.iv_course)
		ImageView iv_course;
		@ViewInject(R.id.tv_subject_name)
		TextView subject_name;
		@ViewInject(R.id.tv_course_count)
		TextView course_count;
		@ViewInject(R.id.tv_total_period)
		TextView total_period;
	}

}
