/*
 * Shows one course. onCreate resolves the course and selection ids, then either fetches the course
 * from the server into the database or goes straight to the database; showCourse then fills the
 * page from the database. The right column swaps between a directory fragment and a notes fragment
 * and sizes its content area from the height the fragment reports back through setHeight. For
 * single-video courses, playScorm decides what to do from download and network state. startVideo
 * then builds the stream url, resumes at the saved position and attaches a StudyRecorder that
 * counts playing seconds. The lifecycle callbacks pause, flush and resume that recorder.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 课程页：课程信息和封面，未选课时的加入学习，评论和课程考试，目录/笔记两个标签。
 * 视频课程在本页播放目录里点的条目，播放时隐藏标题栏。
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	public Course mCourse;
	/**
	 * Stays -1 when this course has no selection record, until joinCourse supplies one.
	 */
	public int mUser_CourseID;
	public int mAssign_id;
	public int courseware_type;
	public String course_id;
	/** 标签内容可见的高度和它上面（按钮与标签栏）的高度 */
	public int ohterHeight, otherHeightTop;

	/**
	 * The int form of course_id, used for database lookups; course_id is the string sent in
	 * requests.
	 */
	private int courseId;
	/** 当前标签：2 目录，4 笔记 */
	private int currentTab;
	private DirectoryFragment directoryFragment;
	private View rl_title, fl_video, sv_right, ll_tabs, fl_content;
	private TextView tv_title, tv_join, tv_exam, tv_tab_directory, tv_tab_notes, tv_time;
	private ImageView iv_play;
	private SeekBar sbar;
	private VideoView mVideoView;
	/**
	 * Non-null only while an item has been started and not finished, so it also marks whether the
	 * play button can resume.
	 */
	private StudyRecorder recorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		courseId = getIntent().getIntExtra("course_id", 0);
		course_id = courseId + "";
		mUser_CourseID = getIntent().getIntExtra("user_course_id", -1);
		mAssign_id = getIntent().getIntExtra("assign_id", 0);
		// 从推荐、列表、搜索进来时没有选课号：用这门课的选课记录（必修在前）
		if (mUser_CourseID == -1) {
			// Takes the first record returned; with none, the selection id stays -1 and the assign
			// id stays as the intent gave it.
			List<User_Course> list = dbHelper.getuserCourseTypeList(courseId);
			if (list.size() > 0) {
				mUser_CourseID = list.get(0).getUser_course_id();
				mAssign_id = list.get(0).getAssign_id();
			}
		}
		findView();
		// Online, the loading dialog stays up until the request ends; offline, the page is drawn
		// from stored data at once.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			loadCourse();
		} else {
			showCourse();
		}
	}

	private void findView() {
		rl_title = findViewById(R.id.rl_title);
		fl_video = findViewById(R.id.fl_video);
		sv_right = findViewById(R.id.sv_right);
		ll_tabs = findViewById(R.id.ll_tabs);
		fl_content = findViewById(R.id.fl_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_join = (TextView) findViewById(R.id.tv_join);
		tv_exam = (TextView) findViewById(R.id.tv_exam);
		tv_tab_directory = (TextView) findViewById(R.id.tv_tab_directory);
		tv_tab_notes = (TextView) findViewById(R.id.tv_tab_notes);
		tv_time = (TextView) findViewById(R.id.tv_current_time);
		iv_play = (ImageView) findViewById(R.id.iv_play);
		sbar = (SeekBar) findViewById(R.id.sb_video_progress);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		for (int id : new int[] { R.id.iv_back, R.id.tv_join, R.id.tv_comment, R.id.tv_exam, R.id.tv_tab_directory,
				R.id.tv_tab_notes, R.id.iv_play }) {
			findViewById(id).setOnClickListener(this);
		}
		sbar.setOnSeekBarChangeListener(this);
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the video shows the title bar; returning false lets the touch pass
				// on.
				showTitle();
				return false;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// 看完了：下次从头开始
				recorder.leave(0);
				// Clearing the recorder stops the play button from restarting a finished video;
				// the next play has to come from the directory.
				recorder = null;
				iv_play.setImageResource(R.drawable.btn_play_blue);
				showTitle();
			}
		});
	}

	/** 课程和条目从服务器存进数据库，失败或没网时用数据库里的 */
	private void loadCourse() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", course_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.COURSE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog_loading.dismiss();
				// A successful reply is stored before showCourse reads the database, so both paths
				// end in the same rendering.
				parse.saveCourseDetail(responseInfo.result, dbHelper);
				showCourse();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				showCourse();
			}
		});
	}

	private void showCourse() {
		mCourse = dbHelper.findCourseById(courseId);
		// With nothing stored, as on a first visit offline, the page stays empty and onClick
		// ignores every button but back.
		if (mCourse == null) {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			return;
		}
		courseware_type = mCourse.getCourseware_type();
		tv_title.setText(mCourse.getCourse_name());
		((TextView) findViewById(R.id.tv_course_name)).setText(mCourse.getCourse_name());
		((TextView) findViewById(R.id.tv_lecturer)).setText("主讲：" + mCourse.getLecturer());
		((TextView) findViewById(R.id.tv_period)).setText("学时：" + mCourse.getPeriod() + "　学分：" + mCourse.getCredit());
		((TextView) findViewById(R.id.tv_elective_count)).setText("选课人数：" + mCourse.getElective_count());
		((TextView) findViewById(R.id.tv_introduction)).setText(mCourse.getCourse_introduction());
		bitmapUtils.display((ImageView) findViewById(R.id.iv_cover), HttpUrls.HTTP + mCourse.getLogo2());
		// Join is hidden when a matching selection record exists for this course, selection id and
		// assignment id.
		tv_join.setVisibility(dbHelper.isUserCourseHave(courseId, mUser_CourseID, mAssign_id) ? View.GONE : View.VISIBLE);
		tv_exam.setVisibility(mCourse.getIs_test() == 1 ? View.VISIBLE : View.GONE);
		// The player frame appears only for single-video courses.
		fl_video.setVisibility(courseware_type == CourseType.SINGLEVIDEO ? View.VISIBLE : View.GONE);
		// Every render starts on the directory tab.
		showTab(2);
	}

	private void showTab(int tab) {
		currentTab = tab;
		// Heights are read before the swap; before the first layout they are 0.
		otherHeightTop = ll_tabs.getHeight();
		ohterHeight = sv_right.getHeight() - otherHeightTop;
		tv_tab_directory.setSelected(tab == 2);
		tv_tab_notes.setSelected(tab == 4);
		Fragment fragment;
		if (tab == 2) {
			// The directory fragment is kept so joinCourse can refresh it; a new fragment is
			// created on every switch.
			fragment = directoryFragment = new DirectoryFragment();
		} else {
			fragment = new NotesFragment();
		}
		// 新标签先按自己的内容排开，再由 setHeight 报告高度
		fl_content.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// commitAllowingStateLoss lets the swap run from a network callback even after the
		// Activity state has been saved.
		mFragmentManager.beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
	}

	/** 标签报告它内容的高度，当前标签的内容区就取这个高度（右栏整体滚动） */
	public void setHeight(int tab, int px) {
		// A late report from a tab that has already been replaced is ignored, for example the
		// directory reporting after the user switched to notes.
		if (tab == currentTab) {
			fl_content.getLayoutParams().height = px;
			fl_content.requestLayout();
		}
	}

	@Override
	public void onClick(View v) {
		if (mCourse == null && v.getId() != R.id.iv_back) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_join:
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				joinCourse();
			} else {
				UIs.showToast_bottom(ctx, R.string.network_not_available);
			}
			break;
		case R.id.tv_comment:
			startActivity(new Intent(ctx, LocalWebActivity.class).putExtra("name", getString(R.string.comment))
					.putExtra("url", HttpUrls.COMMENT_LIST_URL + "?course_id=" + course_id + "&user_id=" + user_id));
			break;
		case R.id.tv_exam:
			startActivity(new Intent(ctx, LocalWebActivity.class).putExtra("name", getString(R.string.course_examination))
					.putExtra("user_course_id", mUser_CourseID));
			break;
		case R.id.tv_tab_directory:
			showTab(2);
			break;
		case R.id.tv_tab_notes:
			showTab(4);
			break;
		case R.id.iv_play:
			// Play resumes only an item that has already been started; with no recorder the button
			// does nothing.
			if (mVideoView.isPlaying()) {
				onVideoPause();
			} else if (recorder != null) {
				mVideoView.start();
				iv_play.setImageResource(R.drawable.btn_pause_blue);
				rl_title.setVisibility(View.GONE);
			}
			break;
		}
	}

	/** 选课：成功后存下选课记录，下载栏和笔记随之可用 */
	private void joinCourse() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("course_id", course_id);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.COURSE_ELECTIVE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						// A null record from parsing leaves the page as it was, apart from the
						// error toast.
						User_Course userCourse = parse.saveElective(responseInfo.result, dbHelper);
						if (userCourse == null) {
							UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
							return;
						}
						mUser_CourseID = userCourse.getUser_course_id();
						mAssign_id = userCourse.getAssign_id();
						tv_join.setVisibility(View.GONE);
						// The course is reread from the database to refresh the elective count
						// shown.
						mCourse = dbHelper.findCourseById(courseId);
						((TextView) findViewById(R.id.tv_elective_count)).setText("选课人数：" + mCourse.getElective_count());
						UIs.showToast(ctx, R.string.join_course_ok, Toast.LENGTH_SHORT);
						// Only a visible directory is refreshed; the notes tab builds itself anew
						// the next time it is shown.
						if (currentTab == 2) {
							directoryFragment.updateDate(false, -1, -1);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						// Any request failure is reported as no network.
						UIs.showToast_bottom(ctx, R.string.network_not_available);
					}
				});
	}

	/**
	 * 播放目录里的视频条目：没下载时按网络决定（移动网络先问，没网提示）。
	 */
	public void playScorm(final Scorm scorm) {
		// isMPNetwork: 1 plays at once, 2 asks first, and any other value is treated as offline; a
		// downloaded item plays whatever the network.
		int net = netWorkUtil.isMPNetwork();
		if (dbHelper.isDownloadHave(scorm.getCourse_sco_id()) || net == 1) {
			startVideo(scorm);
		} else if (net == 2) {
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.Customdialog_title);
			builder.setMessage(R.string.Customdialog_play);
			builder.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startVideo(scorm);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
		}
	}

	/** 已下载的放本地文件，否则按 SingleVideoActivity 的规则取流；从上次的位置开始，并开始记录学习 */
	private void startVideo(Scorm scorm) {
		if (recorder != null) {
			// Switching items first records where the current item stopped, in seconds.
			recorder.leave(mVideoView.getCurrentPosition() / 1000);
		}
		String id = scorm.getCourse_sco_id();
		// The stream folder is the course number plus the first path segment of the item's sco
		// url, so a/b.html under course C gives course_url + C/a.
		String url = Course.course_url + mCourse.getCourse_no() + "/" + scorm.getSco_url().split("/")[0];
		int key = sp.getInt("key", 2);
		// Quality applies only when the course definition is 1: key 1 picks 1_L.mp4 and key 3
		// picks 1_H.mp4. Any other key, including the default 2, or any other definition gives
		// 1.mp4.
		if (mCourse.getDefinition() == 1 && key == 1) {
			url += "/1_L.mp4";
		} else if (mCourse.getDefinition() == 1 && key == 3) {
			url += "/1_H.mp4";
		} else {
			url += "/1.mp4";
		}
		if (dbHelper.isDownloadHave(id)) {
			// A downloaded copy overrides the stream url with its local path.
			url = dbHelper.GetDownloadPath(id).getPath();
		}
		// 播放中的每一秒计入学习时间，同时刷新进度条
		recorder = new StudyRecorder(dbHelper, scorm, mUser_CourseID) {
			boolean counting() {
				// Times are in whole seconds, and the label shows minutes modulo 60, so 3725 s
				// reads 02:05.
				int duration = mVideoView.getDuration() / 1000, current = mVideoView.getCurrentPosition() / 1000;
				sbar.setMax(duration);
				sbar.setProgress(current);
				tv_time.setText(String.format("%02d:%02d/%02d:%02d", current / 60 % 60, current % 60, duration / 60 % 60,
						duration % 60));
				// Returning whether the video is playing tells the recorder whether this second
				// counts.
				return mVideoView.isPlaying();
			}
		};
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
		// Seeks after start, converting the recorder's saved seconds to milliseconds.
		mVideoView.seekTo(recorder.lastPosition() * 1000);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
		rl_title.setVisibility(View.GONE);
	}

	public void onVideoPause() {
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		iv_play.setImageResource(R.drawable.btn_play_blue);
		showTitle();
	}

	public void showTitle() {
		rl_title.setVisibility(View.VISIBLE);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Only user drags seek; progress set on each recorder tick arrives with fromUser
			// false.
			mVideoView.seekTo(progress * 1000);
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StudyRecorder.sync runs on every pause, whether or not a video is playing.
		StudyRecorder.sync(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (recorder != null) {
			// Leaving the screen pauses playback and hands the position to the recorder, which is
			// kept for onRestart.
			onVideoPause();
			recorder.leave(mVideoView.getCurrentPosition() / 1000);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (recorder != null) {
			// Coming back resumes recording, but the video stays paused until play is pressed.
			recorder.resume();
		}
	}
}
