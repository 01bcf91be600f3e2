/*
 * Shows recommended banners as a looping carousel. The page count is Integer.MAX_VALUE, and each
 * position maps onto the list modulo its size, so the banners repeat endlessly. Each page is
 * inflated when requested, its image is sized to the full screen width at a fixed ratio and loaded
 * from the server, and a click opens a course, a category or a URL depending on the banner's type.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendBig;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 推荐图片循环轮播分页适配器
 * 
 * 
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<RecommendBig> list;// 推荐集合
	private Activity ctx;// 上下文
	private BitmapUtils bitmapUtils;// 图片请求工具
	/**
	 * Set once in the constructor, so later changes to the list's length are not seen. The list
	 * must be non-empty, because positions are taken modulo this value.
	 */
	private int size;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            上下文
	 * @param list
	 *            推荐集合
	 */
	public ViewPagerAdapter(Activity ctx, List<RecommendBig> list) {
		this.ctx = ctx;
		this.list = list;
		this.size = list.size();
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// An effectively unbounded count lets the user swipe in one direction with no end. The
		// real banner is chosen in instantiateItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is restored after recreation.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.recommend_hotinfo_item, null);
		ImageView iv_hotinfo = (ImageView) view.findViewById(R.id.iv_hotinfo);
		int width = MyApplication.getWidth();
		iv_hotinfo
				.setLayoutParams(new LinearLayout.LayoutParams(width, width * 664 / 2048));
		// 图片相对路径
		final RecommendBig Info = list.get(position % size);
		String image_url = null;
		image_url = "http://www.cloudclassroom.example/tm" + Info.getLogo2();
		// 加载失败图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.hotcourse_full);
		// 加载中图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.hotcourse_full);
		// 加载图片
		bitmapUtils.display(iv_hotinfo, image_url);
		// 为图片设置点击事件，跳转到相应的课程目录
		iv_hotinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 课程
				if (Info.getType() == 1) {
					Info.getCategory();
					Intent intent = new Intent(ctx, CourseDetailActivity.class);
					intent.putExtra("course_id",
							Integer.parseInt(Info.getParam()));
					intent.putExtra("courseType", 1);
					ctx.startActivity(intent);
				} else if (Info.getType() == 2) {// 分类
					Intent intent = new Intent(ctx, CourseListActivity.class);
					intent.putExtra("type", 8);
					intent.putExtra("subject_id",
							Integer.parseInt(Info.getParam()));
					intent.putExtra("name", Info.getCategory_name());
					ctx.startActivity(intent);
				} else if (Info.getType() == 3) {// 链接
					Uri uri = Uri.parse(Info.getUrl());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ctx.startActivity(intent);
				}
			}
		});
		// The returned view itself is the page key, which is why isViewFromObject compares by
		// identity and destroyItem removes it directly.
		container.addView(view, 0);
		return view;
	}

}
