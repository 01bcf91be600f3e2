/*
 * Shows a class's teaching schedule as a horizontal strip of date tabs above a list of that day's
 * courses. onCreate reads class_id and the screen width, and sizes each tab at one sixth of that
 * width. findView then either downloads the schedule into <class_id>_course.json or, when offline,
 * calls showUI at once. Both download callbacks also end in showUI, which parses the cached file,
 * sorts the days, builds the ScheduleAdapter and calls initNav. initNav builds the tabs, picks
 * today's or the next course day by setting the shared index, and scrolls to that tab.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ScheduleAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.MyCourseComparator;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.TCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 *教学日程选项卡
 */
public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener {
	private ScheduleAdapter adapter;
	/**
	 * The width of one tab, width / 6 rounded to the nearest pixel; it is used as the scroll step.
	 */
	private int item_width;
	//教学日程不同选项卡的TextView的ArrayList集合
	private ArrayList<TextView> text_list;
	//手机的宽和高
	private int width;
	private int height;
	private ListView mListView;
	// 自动滚动的HorizontalScrollView
	private HorizontalScrollView mHorizontalScrollView;
	
	private LinearLayout mLinearLayout;
	private String class_id;
	//课程表的集合
	private List<TCourse> mapCourse;
	//json的保存路径
	private String jsonPath;
	/**
	 * The tab selected when the screen opens; it stays 0 when no tab matches.
	 */
	private int index=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_schdeul);
		class_id = getIntent().getStringExtra("class_id");
		jsonPath=MyApplication.getUserJsonDir()+ "/"+class_id+"_course.json";//json的缓存地址，每个班一份;
		//获取手机分辨率信息
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		//每个选项卡的宽度
		item_width = (int)((width / 6.0) + 0.5);
		findView();
	}
	
	private void findView(){
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
	 	iv_back.setOnClickListener(this);
		tView.setText("教学日程");
		
		mHorizontalScrollView=(HorizontalScrollView)findViewById(R.id.hsv_view);
		mLinearLayout=(LinearLayout) findViewById(R.id.hsv_content);
		mListView=(ListView) findViewById(R.id.mList);
		// Offline, showUI works only from a file cached by an earlier download.
		if (netWorkUtil.isNetworkAvailable()) {
        	dialog_loading.show();
        	DownLoadJson();
		}else{
			showUI();
		}
	}
	
	/**
	 *  初始化导航条；
	 * @param time
	 */
	private void initNav(final String time) {
		text_list = new ArrayList<TextView>();
		for (int j = 0; j < mapCourse.size(); j++) {
			final TextView view = new TextView(this);
			text_list.add(view);
			
			String mapTime=mapCourse.get(j).getCourse_date();
			// Drops the four-digit year and its 年 mark, so each tab shows only the month and day.
			view.setText(mapTime.substring(5));
			view.setGravity(Gravity.CENTER);
			//设置每个选项卡的宽度为屏幕的1/6
			mLinearLayout.addView(view, (int)((width / 6) + 0.5F), LinearLayout.LayoutParams.FILL_PARENT);
			// Every tab gets the plain style first; the checks below may override it with the
			// checked style.
			view.setTextAppearance(this,R.style.Variable);
			//当前日期已格式化为与课程日期相同的格式，按字符串比较日期先后
			if (j == 0) {
				if (mapTime.compareTo(time) >= 0) {
					view.setTextAppearance(this,R.style.VariableCheck);
					index = j;
				}
			} else if (j == mapCourse.size() - 1) {
				if (mapCourse.get(j - 1).getCourse_date().compareTo(time) < 0) {
					view.setTextAppearance(this,R.style.VariableCheck);
					index = mapCourse.size() - 1;
				}
			} else {
				String beforTime = mapCourse.get(j-1).getCourse_date();
				if (mapTime.compareTo(time) >= 0
						&& beforTime.compareTo(time) < 0) {
					view.setTextAppearance(this,R.style.VariableCheck);
					index = j;
				}
			}
			
			// A final copy of j for the click listener, because the loop variable changes.
			final int i = j;
			//点击一个选项卡使其高亮，且滚动到这个选项卡位置
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Scrolls so tab i-1 sits at the left edge, which keeps one tab before the
					// selected one visible. For i = 0 the offset is negative, and the scroll view
					// limits it to its start. The click then restyles all tabs, fades the list and
					// shows that day's courses.
					mHorizontalScrollView.smoothScrollTo((i - 1) * item_width,0);
					for (TextView tv : text_list) {
						tv.setTextAppearance(TeachSchdeulActivity.this, R.style.Variable);
					}
					view.setTextAppearance(TeachSchdeulActivity.this, R.style.VariableCheck);
					//点击选项卡动画效果
					Animation alphaAnimation = AnimationUtils.loadAnimation(TeachSchdeulActivity.this, R.anim.alpha_up);
					mListView.startAnimation(alphaAnimation);
					//把每个选项卡集合的mCoursesList集合传给adapter
					adapter.setData(mapCourse.get(i).getmCoursesList());
				}
			});
		}
		//打开界面时默认是当天日期的列表
		mHorizontalScrollView.post(new Runnable() {

			@Override
			public void run() {

				// Posted so it runs after the new tabs are laid out and the scroll range is known.
				// scrollTo then jumps straight to the same offset as smoothScrollTo. Example:
				// index 3 with a 213-pixel tab scrolls to 2 * 213 = 426.
				mHorizontalScrollView.smoothScrollTo((index - 1) * item_width,
						0);
				mHorizontalScrollView.scrollTo((index - 1) * item_width, 0);
			}
		});
		// The list first shows day 0's courses from showUI; this switches it to the selected day.
		adapter.setData(mapCourse.get(index).getmCoursesList());
	}
	
	private void DownLoadJson(){
		String url = "http://www.elearning.example/tm/device/clazz!schedule.do";
		//添加请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", class_id);
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						url,
						jsonPath,
						params,
						false, new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// Success and failure both go to showUI, so a failed download
								// still shows whatever file was cached before.
								dialog_loading.dismiss();
								showUI();
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								dialog_loading.dismiss();
								showUI();
								
							}
						});
		
	}
	private void showUI(){
		// A null result leaves the screen empty, with no tabs and no adapter.
		mapCourse = parse.getMapCourse(jsonPath);//解析json
		if (mapCourse != null) {
		MyCourseComparator comparator = new MyCourseComparator();
		//把mapList按照日期排序
		Collections.sort(mapCourse, comparator); 
		
		//获取系统当前日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");  
        Date curDate = new Date(System.currentTimeMillis());
        // Formatted with the same pattern as the course dates, so plain string comparison in
        // initNav orders them correctly.
        final String time = formatter.format(curDate);  
		
	     // The adapter must exist before initNav runs, because initNav calls adapter.setData.
	     adapter = new ScheduleAdapter(this, mapCourse.get(0).getmCoursesList());
	     mListView.setAdapter(adapter);
		initNav(time);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
