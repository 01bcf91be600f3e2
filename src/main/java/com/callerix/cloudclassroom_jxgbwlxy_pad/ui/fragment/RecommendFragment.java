/*
 * Shows the home recommendation page: a pull-to-refresh scroll with a rotating banner, course
 * sections and a teacher grid. With a network, the recommendation JSON is POSTed for and written
 * to a per-user cache file. On success or failure alike, the page is then rebuilt from that file,
 * so the last saved copy serves offline. Parsing fills bigList for the banner and smallList for
 * the sections, which intoData turns into pager pages, dots and inflated section views. A Timer
 * advances the banner every five seconds through a main-thread Handler; it starts in onResume and
 * on touch release, and stops in onPause and on touch.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.RecommendAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.ViewPagerAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Recommend;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendBig;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendSmall;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.RecommendTeacher;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Teacher;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MicroActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.NotificationActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SetActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.TeacherMoreActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.BadgeView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.MyGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页 推荐
 * 
 */
public class RecommendFragment extends BaseFragment {

	/**
	 * Banner pager; its adapter is set only when bigList is non-empty.
	 */
	@ViewInject(R.id.vp)
	ViewPager mViewPager;
	/**
	 * Holds one dot ImageView per banner page, rebuilt by initHotDots.
	 */
	@ViewInject(R.id.ll_dot)
	LinearLayout ll_dot;

	@ViewInject(R.id.tv_bar_name)
	TextView tv_bar_name;
	@ViewInject(R.id.tv_set)
	TextView tv_set;
	@ViewInject(R.id.iv_back_home)
	ImageView iv_back;
	@ViewInject(R.id.ll_view)
	LinearLayout ll_view;
	/**
	 * addView rebinds this field, gv_course and iv_more to each newly inflated section, so after
	 * it runs they refer to the last section's views.
	 */
	@ViewInject(R.id.tv_category)
	TextView tv_categoryname;
	@ViewInject(R.id.gv_course)
	MyGridView gv_course;

	@ViewInject(R.id.iv_micro)
	ImageView iv_micro;
	@ViewInject(R.id.fl_notice)
	FrameLayout fl_notice;
	/**
	 * Shows the unread notice count set by setNotice.
	 */
	@ViewInject(R.id.badgeView)
	BadgeView badgeView; // 圆点
	@ViewInject(R.id.tv_teacher)
	TextView tv_teacher;
	@ViewInject(R.id.iv_more1)
	ImageView iv_more1;
	@ViewInject(R.id.gview)
	MyGridView gView;
	@ViewInject(R.id.ll_mian)
	LinearLayout ll_mian;
	/**
	 * Made visible only when the parsed teacher list has entries; otherwise its visibility is left
	 * as it was.
	 */
	@ViewInject(R.id.rl_teacher)
	RelativeLayout rl_teacher;
	@ViewInject(R.id.iv_more)
	ImageView iv_more;
	@ViewInject(R.id.page_view)
	FrameLayout page_view;
	@ViewInject(R.id.pull_refresh_scrollview)
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Host activity captured in onAttach; used as the Context for intents, toasts and adapters.
	 */
	private Activity ctx;
	/**
	 * Cast in onCreate, so the fragment must be hosted by MainActivity, whose loading dialog it
	 * shows and dismisses.
	 */
	private MainActivity parentActivity;
	private RecommendTeacherAdapter recommendTeacherAdapter;
	private List<RecommendBig> bigList = new ArrayList<RecommendBig>();// 轮播
	/**
	 * Only sections whose course list is non-null and non-empty, in server order.
	 */
	private List<RecommendSmall> smallList = new ArrayList<RecommendSmall>();
	/**
	 * Gate read by autoSwitch on the timer thread; false from a touch-down until its release.
	 */
	private boolean isContinue = true;
	/**
	 * Next banner index, computed on the timer thread in autoSwitch and applied by handler on the
	 * main thread; onPageSelected also stores the selected position here.
	 */
	private int currentItem;
	/**
	 * Set per section in addView: 1, 2 or 3 by name match. A section matching none reuses the
	 * previous section's value, or 0 before any match.
	 */
	private int type;// 判断区分 最新 最热 精品
	// ViewPager初始化数据
	private ImageView[] imageViews;
	/**
	 * One Timer thread for the fragment's lifetime; each scheduled task is cancelled on its own,
	 * and the Timer itself in onDestroy.
	 */
	private Timer timer = new Timer();
	/**
	 * The currently scheduled auto-switch task, replaced on each resume and each touch release.
	 */
	private TimerTask task;
	/**
	 * Absolute path of the cached recommendation JSON, set in onCreateView; it is both the
	 * download target and the read source.
	 */
	private String recommendJson;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		// Binds the @ViewInject fields and the @OnClick handler to this view; it must run before
		// any of those fields is used.
		ViewUtils.inject(this, view);
		tv_set.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
		fl_notice.setVisibility(View.GONE);
		tv_bar_name.setText(R.string.fm_recommend);
		// Keeps the banner at a 2048:664 aspect against screen width, truncated by integer
		// division; e.g. width 1280 gives 1280*664/2048 = 415 px.
		int getPageheight = MyApplication.getWidth() * 664 / 2048;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, getPageheight);
		page_view.setLayoutParams(params);
		recommendJson = MyApplication.getUserJsonDir() + "/recommendJson.json";
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("");
		// Only pulling down from the top triggers a refresh.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 判断网络
						if (netWorkUtil.isNetworkAvailable()) {
							parentActivity.dialog_loading.show();
							DownloadJson();
						} else {
							// 显示网络连接提示
							UIs.showToast_bottom(ctx,
									R.string.network_not_available);
						}

						// Called right away rather than in the download callback, so the pull
						// header closes at once and the loading dialog alone shows the download.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		// 判断网络
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			DownloadJson();
		} else {
			getFileJson();
			// 显示网络连接提示
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
		return view;
	}

	// 加载推荐列表JSON
	private void DownloadJson() {
		// The response body is streamed into the file at recommendJson, replacing the cached copy.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("device", "4");
		netWorkUtil
				.getHttp()
				.download(
						HttpMethod.POST,
						"http://www.learning.example/tm/device/recommend.do",
						recommendJson,
						params,
						false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								// Both callbacks close the dialog and parse the file, so a failed
								// request falls back to the copy from the last successful
								// download.
								DismissDialog();
								getFileJson();

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// 本地读取缓存(如果有)
								DismissDialog();
								getFileJson();

							}

						});
	}

	/**
	 * Reads and parses the cache file and rebuilds the page. Non-JSON text or a status other than
	 * 1 shows a data-error toast and leaves the current views as they are.
	 */
	public void getFileJson() {
		String json = FileUtil.ReadTxtFile(recommendJson);
		if (FileUtil.isJson(json)) {
			Gson gson = new Gson();
			Recommend recommend = gson.fromJson(json, Recommend.class);
			if (recommend.getStatus() == 1) {
				bigList = new ArrayList<RecommendBig>();
				smallList = new ArrayList<RecommendSmall>();
				bigList = recommend.getRecommend_big();
				List<RecommendSmall> recommend_small = recommend
						.getRecommend_small();
				RecommendTeacher recommend_teacher = recommend
						.getRecommend_teacher();
				List<Teacher> teacherList = recommend_teacher.getTeacher();
				// Drops sections without courses; e.g. three sections holding 4 courses, 0 courses
				// and a null list yield a smallList of one.
				for (int i = 0; i < recommend_small.size(); i++) {
					if (recommend_small.get(i).getCourse() != null
							&& 0 < recommend_small.get(i).getCourse().size()) {
						smallList.add(recommend_small.get(i));
					}
				}
				// Banner and sections are built before the teacher block, so they appear even when
				// the teacher list is empty.
				intoData();
				if (null != teacherList
						&& 0 < teacherList.size()) {//名师数据为空，不显示
					rl_teacher.setVisibility(View.VISIBLE);
					tv_teacher.setText(recommend_teacher.getCategory_name());
					recommendTeacherAdapter = new RecommendTeacherAdapter(ctx,
							teacherList, 1);
					gView.setAdapter(recommendTeacherAdapter);
					// Opens the teacher's course list: type 11, the teacher id, and the teacher
					// name as both teacher_name and the screen name.
					gView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Teacher item = (Teacher) recommendTeacherAdapter
									.getItem(arg2);
							// 点击条目跳转到课程
							Intent intent = new Intent(ctx,
									CourseListActivity.class);
							intent.putExtra("type", 11);
							intent.putExtra("teacher_id", item.getId());
							intent.putExtra("teacher_name",
									item.getTeacher_name());
							intent.putExtra("name", item.getTeacher_name());
							ctx.startActivity(intent);
						}
					});
				}
			} else {
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}

		} else {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refreshes the badge each time the fragment starts, so counts changed elsewhere show on
		// return.
		setNotice();
	}

	/**
	 * Rebuilds the banner and sections from bigList and smallList, then moves focus to the banner
	 * pager.
	 */
	public void intoData() {
		// 画面数据
		if (null != recommendJson) {
			// 轮播图片
			initHotViewPager();
			addView();
			mViewPager.setFocusable(true);
			mViewPager.setFocusableInTouchMode(true);
			mViewPager.requestFocus();
			mViewPager.requestFocusFromTouch();
		} else {
			UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is needed each time because a cancelled TimerTask cannot be scheduled again;
		// the first switch comes five seconds after resume.
		task = new TimerTask() {
			@Override
			public void run() {
				autoSwitch();
			}
		};

		timer.scheduleAtFixedRate(task, 5000, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling only the task stops switching while hidden; the Timer thread stays alive for
		// the next onResume.
		if (null != task) {
			task.cancel();
		}
	}

	/**
	 * Bound by ViewUtils.inject in onCreateView to these five view ids.
	 */
	@OnClick({ R.id.tv_set, R.id.iv_micro, R.id.iv_more1, R.id.fl_notice,
			R.id.iv_back_home })
	public void onclick(View v) {
		switch (v.getId()) {

		case R.id.tv_set:// 设置
			Intent intent_set = new Intent(ctx, SetActivity.class);
			startActivity(intent_set);
			break;
		case R.id.fl_notice:// 通知消息
			Intent intent_notification = new Intent(ctx,
					NotificationActivity.class);
			// Passes system_uuid as relation_id, the same key setNotice counts unread notices
			// with.
			intent_notification.putExtra("relation_id", system_uuid);
			startActivity(intent_notification);
			break;
		case R.id.iv_back_home:
			// Finishes the host activity rather than popping the fragment.
			getActivity().finish();
			break;
		case R.id.iv_micro:// 微课
			Intent intent = new Intent(ctx, MicroActivity.class);
			intent.putExtra("user_id", user_id);
			startActivity(intent);
			break;
		case R.id.iv_more1:// 名师数据
			Intent mintent = new Intent(ctx, TeacherMoreActivity.class);
			startActivity(mintent);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the pager and dots for the current bigList; with an empty list no adapter is set and
	 * the dot row stays empty.
	 */
	private void initHotViewPager() {
		mViewPager.removeAllViews();
		final int big_size = bigList.size();
		imageViews = new ImageView[big_size];
		initHotDots();
		if (big_size > 0) {
			ViewPagerAdapter adapter = new ViewPagerAdapter(ctx, bigList);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
		}
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				for (int i = 0; i < imageViews.length; i++) {
					// The dot index wraps by bigList size; e.g. with 3 banners, position 4 turns
					// dot 1 green and dots 0 and 2 gray.
					imageViews[position % big_size]
							.setImageResource(R.drawable.bg_dot_green);
					if (position % big_size != i) {
						imageViews[i].setImageResource(R.drawable.bg_dot_gray);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Returns false so the pager still receives the swipe; the listener only pauses and
		// resumes auto-switching.
		mViewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				// Down and move both clear the gate and cancel the task, so no timed switch lands
				// mid-drag.
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					if (null != task) {
						task.cancel();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					if (null != task) {
						task.cancel();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release, or when the scroll view takes the gesture over, auto-switching
					// restarts with a fresh 5-second delay.
					isContinue = true;
					task = new TimerTask() {
						@Override
						public void run() {
							autoSwitch();
						}
					};

					// Scheduled on the same Timer, so the next automatic switch comes five seconds
					// after release.
					timer.scheduleAtFixedRate(task, 5000, 5000);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 初始化圆点
	 */
	private void initHotDots() {
		// Each dot gets 5 px side margins; dot 0 starts green to match the pager's item 0.
		ll_dot.removeAllViews();
		for (int i = 0; i < bigList.size(); i++) {
			ImageView dot = new ImageView(ctx);
			dot.setImageResource(R.drawable.bg_dot_gray);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(lp);
			imageViews[i] = dot;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.bg_dot_green);
			} else {
				imageViews[i].setImageResource(R.drawable.bg_dot_gray);
			}
			ll_dot.addView(imageViews[i]);
		}
	}

	/**
	 * 周期变换图片
	 */
	private void autoSwitch() {
		// Runs on the Timer thread, so it only computes the next index and posts message 500,
		// leaving the page change to handler on the main thread. Removing a pending 500 first
		// keeps at most one switch queued.
		if (isContinue) {
			currentItem = mViewPager.getCurrentItem();
			// No wrap here; ViewPager clamps an index past its last page, so any wrap depends on
			// the adapter's page count.
			currentItem++;
			if (handler.hasMessages(500)) {
				handler.removeMessages(500);
			}
			handler.sendEmptyMessage(500);
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				mViewPager.setCurrentItem(currentItem);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the timer's thread; onPause has already cancelled its task.
		timer.cancel();
	}

	/**
	 * Inflates one section view per smallList entry and appends it to ll_view, after clearing the
	 * old ones.
	 */
	private void addView() {
		ll_view.removeAllViews();
		for (int i = 0; i < smallList.size(); i++) {
			final int j = i;
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.recommend_category_item, null);
			// Rebinds tv_categoryname, gv_course and iv_more to the views inside this item, so
			// every setting below goes to the new section.
			ViewUtils.inject(this, view);
			tv_categoryname.setText(smallList.get(i).getChannel_name());
			// Of the two titles set, the category name is the one shown.
			tv_categoryname.setText(smallList.get(i).getCategory_name());
			// The category name, matched against string resources, picks adapter type 1, 2 or 3.
			if (smallList
					.get(i)
					.getCategory_name()
					.equals(MyApplication.getAppContext().getResources()
							.getString(R.string.newCourse))) {
				type = 1;
			} else if (smallList
					.get(i)
					.getCategory_name()
					.equals(MyApplication.getAppContext().getResources()
							.getString(R.string.hotCourse))) {
				type = 2;
			} else if (smallList
					.get(i)
					.getCategory_name()
					.equals(MyApplication.getAppContext().getResources()
							.getString(R.string.bestCourse))) {
				type = 3;
			}
			final List<RecommendCourse> CourseList = smallList.get(i)
					.getCourse();
			final RecommendAdapter recommendAdapter = new RecommendAdapter(ctx,
					CourseList, type);
			gv_course.setAdapter(recommendAdapter);
			// 课程条目点击 跳转课程详情

			gv_course.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					RecommendCourse item = (RecommendCourse) recommendAdapter
							.getItem(arg2);
					Intent intent = new Intent(ctx, CourseDetailActivity.class);
					intent.putExtra("course_id", item.getCourse_id());
					intent.putExtra("courseType", 1);
					ctx.startActivity(intent);
				}
			});

			iv_more.setVisibility(View.VISIBLE);
			// j fixes the section index for this listener; the name match picks list type 5, 6 or
			// 7, and a name matching none starts CourseListActivity with no extras.
			iv_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent();
					mIntent = new Intent(ctx, CourseListActivity.class);
					if (smallList
							.get(j)
							.getCategory_name()
							.equals(MyApplication.getAppContext().getResources()
									.getString(R.string.newCourse))) {
						mIntent.putExtra("type", 5);
						mIntent.putExtra("name", smallList.get(j)
								.getCategory_name());
					} else if (smallList
							.get(j)
							.getCategory_name()
							.equals(MyApplication.getAppContext().getResources()
									.getString(R.string.hotCourse))) {
						mIntent.putExtra("type", 6);
						mIntent.putExtra("name", smallList.get(j)
								.getCategory_name());
					} else if (smallList
							.get(j)
							.getCategory_name()
							.equals(MyApplication.getAppContext().getResources()
									.getString(R.string.bestCourse))) {
						mIntent.putExtra("type", 7);
						mIntent.putExtra("name", smallList.get(j)
								.getCategory_name());
					}
					startActivity(mIntent);
				}

			});
			ll_view.addView(view);
		}
	}

	// 我的消息 圆点
	private void setNotice() {
		// Shows the unread count for system_uuid as the badge text, and hides the badge when it is
		// zero or below.
		int count = dbHelper.getIntNewNotice(system_uuid);
		if (count > 0) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setText(String.valueOf(count));
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}
	private void DismissDialog() {
		// Dismisses only a showing dialog, so either download callback can call it without its own
		// check.
		if (parentActivity.dialog_loading.isShowing()) {
			parentActivity.dialog_loading.dismiss();
		}
	}
}
