/*
 * Shows a learner's course lists, yearly study-hour totals and offline downloads, one panel at a
 * time, chosen by the tabs at the top. The course tabs POST user_id to the server and write the
 * JSON reply to a file in the user's JSON directory; getFileJson stores it in the local database,
 * and getViewData reads the list back through dbHelper into OtherCourseListAdapter. Offline, or
 * when the request fails, the lists come straight from the database. The download panel groups
 * each downloaded course with its Scorm items in an expandable list, and edit mode marks items for
 * deletion through each Scorm's flag. The courseType field, set by the tab clicks, drives the list
 * adapter, the delete dialog and the extras sent to the course detail screen.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.CourseType;
import com.callerix.cloudclassroom_jxgbwlxy_pad.DownloadStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.AssignAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.DownloadManagerAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.DownloadNameAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.OtherCourseListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Assign;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownCourse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.DownloadManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm_Sync;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.UserRecord;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.User_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.PDFActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.StudyActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.WebVideoActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.CustomDialog;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.DelSlideListView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.widget.OnDeleteListioner;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDeleteListioner so the sliding course list can ask whether a row may be deleted and
 * report the swipe. The OnCancelListener callback is empty.
 */
public class LearnCenterFragment extends BaseFragment implements
		View.OnClickListener, OnDeleteListioner, DialogInterface.OnCancelListener {
	private MainActivity parentActivity;
	private String userRecordPrefix;
	/**
	 * 0 = unstudied required courses for a batch, 1 = required, 2 = elective, 3 = completed, 4 =
	 * downloads. Set only by the tab clicks in onClick.
	 */
	private int courseType = 0;
	private OtherCourseListAdapter adapter;
	private LinearLayout ll_main;
	private RelativeLayout rl_unstudied, rl_bixiu, rl_xuanxiu, rl_yiwancheng,
			rl_studyfiles, rl_xiazai;
	private View ll_studyfiles, list_learn, ll_download;
	/**
	 * The field is replaced with a fresh list from dbHelper on each load rather than filled in
	 * place, so every load must pass it to adapter.setList.
	 */
	private List<DownCourse> courseList;
	private HorizontalScrollView hsv_view;
	private LinearLayout hsv_content;
	private DelSlideListView DellistView;
	private DownloadNameAdapter nameAdapter;
	private PopupWindow popupWindow, popupWindow2;
	/**
	 * User-course rows for one course, used by pop and popChild. A course can have more than one
	 * row, and then a picker popup is shown.
	 */
	private List<User_Course> mUserlist, mUserlistchild;
	/**
	 * deletePosition carries the swiped row from onDelete to the dialog's confirm button.
	 * unelective_user_course_id is worked out in deleteItem before the unenroll request.
	 */
	private int screenWidth, screenHeigh, deletePosition, unelective_user_course_id;
	/**
	 * title_name is the batch (assign) name currently shown on the unstudied tab. coursePath is
	 * the file written by the latest DownloadJson call, and getFileJson reads it back.
	 */
	private String title_name, coursePath;
	private PopupWindow mPopupWindow;
	private List<Assign> assignNameList;// 批次
	private RadioButton rbDownload, rbCompleted;
	private RelativeLayout rlDownBottomSize;

	private ExpandableListView elv_download;
	
	/**
	 * Rebuilt by getList. Because getList assigns a new ArrayList, the adapter only sees the new
	 * rows after refreshList(list).
	 */
	private List<DownloadManager> list = new ArrayList<DownloadManager>();
	private DownloadManagerAdapter DownAdapter;

	private ProgressBar pb_size;
	private TextView tv_pici, pb_tv, tv_edit ;

	private Button btn_start_download, btn_selete_all, btn_pause_download,
			btn_detele;
	private LinearLayout ll_btn_bottom;

	/**
	 * True while the download panel is in selection mode. Child clicks then toggle checkboxes
	 * instead of opening courses, and the two radio tabs are disabled.
	 */
	private boolean isEdit = false;
	/**
	 * Tracks whether every Scorm is flagged, so the select-all button knows whether to select or
	 * clear and which label to show.
	 */
	private boolean visall = false;

	private TextView tv_bixiuhours, tv_xuanxiuhours, tv_classhours,
			tv_totalhours;
	/**
	 * The year passed to getDownCourseList. It is set only when the completed tab is opened, and
	 * stays 0 until then.
	 */
	private int subject_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		ctx = activity;

		ctx = (MainActivity) activity;
		// Throws ClassCastException unless the host is a MainActivity, because of the cast here.
		parentActivity = (MainActivity) getActivity();
		((MainActivity) ctx).setHandler(handler);
		app.setHandler(handler);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The handler given out in onAttach is taken back, unless another screen's has replaced it.
		((MainActivity) ctx).setHandler(null);
		if (MyApplication.getHandler() == handler)
			app.setHandler(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_learncenter, null);

		findView(view);

		// The screen always opens on the unstudied-required tab, so the initial load uses type 0.
		courseType = 0;
		rl_unstudied.setSelected(true);
		tv_pici.setVisibility(View.VISIBLE);
		courseList = new ArrayList<DownCourse>();
		adapter = new OtherCourseListAdapter(ctx, courseList, 0);
		DellistView.setAdapter(adapter);
		DellistView.setDeleteListioner(this);
		DellistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				DownCourse item = (DownCourse) adapter.getItem(position);
				Intent intent = new Intent(ctx, CourseDetailActivity.class);
				intent.putExtra("course_id", item.getId());
				intent.putExtra("assign_id", item.getAssign_id());
				intent.putExtra("user_course_id", item.getUser_course_id());
				// Tab values are shifted for the detail screen: tab 0 sends -1, tab 1 sends 0 and
				// tab 2 sends 1. Tab 3 adds no courseType extra at all.
				if (courseType == 0) {
					intent.putExtra("courseType", -1);
				} else if (courseType == 1) {
					intent.putExtra("courseType", 0);

				} else if (courseType == 2) {
					intent.putExtra("courseType", 1);
				}
				ctx.startActivity(intent);
			}
		});

		adapter.setOnDeleteListioner(this);

		list_learn.setVisibility(View.VISIBLE);
		DownloadJson(courseType);

		// Builds DownAdapter here, before onResume, the handler or any button can call refreshList
		// or notifyDataSetChanged on it.
		onDownloadAdapter();
		return view;
	}

	public void findView(View pageView) {

		tv_edit = (TextView) pageView.findViewById(R.id.tv_edit);// 编辑 -- 完成
		tv_edit.setOnClickListener(this);
		tv_edit.setText(R.string.tv_edit);

		ll_main = (LinearLayout) pageView.findViewById(R.id.ll_main);
		rl_unstudied = (RelativeLayout) pageView
				.findViewById(R.id.rl_unstudiedbixiu);
		rl_bixiu = (RelativeLayout) pageView.findViewById(R.id.rl_bixiu);
		rl_xiazai = (RelativeLayout) pageView.findViewById(R.id.rl_xiazai);
		rl_xuanxiu = (RelativeLayout) pageView.findViewById(R.id.rl_xuanxiu);
		rl_yiwancheng = (RelativeLayout) pageView
				.findViewById(R.id.rl_yiwancheng);
		tv_pici = (TextView) pageView.findViewById(R.id.tv_pici);// 批次
		tv_pici.setOnClickListener(this);

		rl_unstudied.setOnClickListener(this);
		rl_bixiu.setOnClickListener(this);
		rl_xiazai.setOnClickListener(this);
		rl_xuanxiu.setOnClickListener(this);
		rl_yiwancheng.setOnClickListener(this);
		rl_studyfiles = (RelativeLayout) pageView
				.findViewById(R.id.rl_studyfiles);
		ll_studyfiles = pageView.findViewById(R.id.ll_studyfiles);
		tv_bixiuhours = (TextView) pageView.findViewById(R.id.tv_bixiuhours);
		tv_xuanxiuhours = (TextView) pageView
				.findViewById(R.id.tv_xuanxiuhours);
		tv_classhours = (TextView) pageView.findViewById(R.id.tv_classhours);
		tv_totalhours = (TextView) pageView.findViewById(R.id.tv_totalhours);

		rl_studyfiles.setOnClickListener(this);
		hsv_content = (LinearLayout) pageView.findViewById(R.id.hsv_content);
		hsv_view = (HorizontalScrollView) pageView.findViewById(R.id.hsv_view);// 完成情况分段
		list_learn = pageView.findViewById(R.id.list_learn);// 课程列表
		DellistView = (DelSlideListView) pageView
				.findViewById(R.id.delListView);

		ll_download = pageView.findViewById(R.id.ll_download); // 离线下载

		RadioGroup rgTab = (RadioGroup) pageView.findViewById(R.id.rgTabTitle); // 下载和已下载切换
		rbDownload = (RadioButton) pageView.findViewById(R.id.rbDownload);
		rbCompleted = (RadioButton) pageView.findViewById(R.id.rbCompleted);

		rgTab.setOnCheckedChangeListener(new CheckedListener());

		rlDownBottomSize = (RelativeLayout) pageView
				.findViewById(R.id.download_bottom); // 空间和进度条
		pb_size = (ProgressBar) pageView.findViewById(R.id.pb_size);
		pb_tv = (TextView) pageView.findViewById(R.id.pb_tv);

		ll_btn_bottom = (LinearLayout) pageView.findViewById(R.id.ll_bottom); // 下载按钮
		btn_start_download = (Button) pageView
				.findViewById(R.id.btn_start_download);
		btn_selete_all = (Button) pageView.findViewById(R.id.btn_selete_all);
		btn_pause_download = (Button) pageView
				.findViewById(R.id.btn_pause_download);
		btn_detele = (Button) pageView.findViewById(R.id.btn_detele);

		btn_start_download.setOnClickListener(this);
		btn_selete_all.setOnClickListener(this);
		btn_pause_download.setOnClickListener(this);
		btn_detele.setOnClickListener(this);

		elv_download = (ExpandableListView) pageView
				.findViewById(R.id.elv_list);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On return to the screen, the visible tab is reloaded from the local database only. No
		// network request is made here.
		if (rl_xiazai.isSelected()) {
			if (rbDownload.isChecked()) {
				getList(0);
				DownAdapter.refreshList(list);
			} else {
				getList(DownloadStatus.DOWNLOAD_COMPLETE);
				DownAdapter.refreshList(list);
			}
		} else if (rl_unstudied.isSelected()) {
			assignNameList = dbHelper.getAssignNameList();
			// With no batches stored, the unstudied list is emptied and the batch name cleared.
			if (assignNameList.size() < 1) {
				title_name = "";
				courseList.clear();
				adapter.setList(courseList, courseType);
			} else {
				// If the previously chosen batch still exists, its courses are shown. Otherwise
				// title_name moves to the first stored batch, but the list shows all unstudied
				// courses, not only that batch's courses.
				boolean haveAssign = dbHelper.getAssignName(title_name);
				if (haveAssign) {
					courseList = dbHelper.getUnstudiedPCCourseList(title_name);
					adapter.setList(courseList, courseType);
				} else {
					List<Assign> assignList = dbHelper.getAssignList();
					if (assignList.size() > 0) {
						title_name = assignList.get(0).getAssign_name();
					}
					courseList = dbHelper.getUnstudiedCourseList();
					adapter.setList(courseList, courseType);
				}
			}
		} else if (rl_bixiu.isSelected() || rl_xuanxiu.isSelected()
				|| rl_yiwancheng.isSelected()) {
			courseList = dbHelper.getDownCourseList(courseType, subject_id,
					null);
			adapter.setList(courseList, courseType);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leftover Scorm_Sync rows are uploaded in the background, and only when the network is
		// up. With no rows, no task is started.
		if (netWorkUtil.isNetworkAvailable()) {
			List<Scorm_Sync> unsyncedRecords = dbHelper.getScormSync();
			if (unsyncedRecords.size() > 0) {
				new syncLearningRecordTask().execute();
			}
		}
	}

	/**
	 * Resets every tab and every panel to hidden or unselected. Each tab's click handler first
	 * calls this and then turns on only its own views.
	 */
	public void setNotFocusColor() {
		rl_unstudied.setSelected(false);
		rl_bixiu.setSelected(false);
		rl_xuanxiu.setSelected(false);
		rl_yiwancheng.setSelected(false);
		rl_xiazai.setSelected(false);
		rl_studyfiles.setSelected(false);
		ll_studyfiles.setVisibility(View.GONE);
		list_learn.setVisibility(View.GONE);
		ll_download.setVisibility(View.GONE);
		hsv_view.setVisibility(View.GONE);
		tv_edit.setVisibility(View.GONE);
		tv_pici.setVisibility(View.GONE);

		tv_edit.setText("编辑");
		// isEdit is cleared before rbDownload is checked. If rbCompleted was checked, that switch
		// fires CheckedListener, and the listener then takes its non-edit branch and reloads the
		// status-0 list.
		isEdit = false;
		rbDownload.setChecked(true);
		rbCompleted.setChecked(false);

		ll_btn_bottom.setVisibility(View.VISIBLE);
		rlDownBottomSize.setVisibility(View.GONE);
		btn_detele.setVisibility(View.GONE);
		btn_selete_all.setVisibility(View.GONE);
		btn_pause_download.setVisibility(View.VISIBLE);
		btn_start_download.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			// The downloading and completed panels toggle edit mode the same way. They differ only
			// in the bottom bar: the completed panel has no bar outside edit mode, so it is shown
			// on entry and hidden on exit.
			if (rbDownload.isChecked()) { // 是下载
				if (!isEdit) {
					isEdit = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);

					tv_edit.setText(R.string.tv_finish);
					btn_detele.setVisibility(View.VISIBLE);
					btn_selete_all.setVisibility(View.VISIBLE);
					btn_pause_download.setVisibility(View.GONE);
					btn_start_download.setVisibility(View.GONE);
					// Selections are cleared both when entering and when leaving edit mode, so no
					// stale checkmark survives a mode change.
					setflagFalse();
					DownAdapter.refreshisEdit(isEdit);
				} else {
					isEdit = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);

					tv_edit.setText(R.string.tv_edit);
					btn_detele.setVisibility(View.GONE);
					btn_selete_all.setVisibility(View.GONE);
					btn_pause_download.setVisibility(View.VISIBLE);
					btn_start_download.setVisibility(View.VISIBLE);
					setflagFalse();
					DownAdapter.refreshisEdit(isEdit);
				}
			} else { // 是已完成
				if (!isEdit) {
					isEdit = true;
					rbDownload.setEnabled(false);
					rbCompleted.setEnabled(false);

					tv_edit.setText(R.string.tv_finish);
					ll_btn_bottom.setVisibility(View.VISIBLE);
					btn_detele.setVisibility(View.VISIBLE);
					btn_selete_all.setVisibility(View.VISIBLE);
					btn_pause_download.setVisibility(View.GONE);
					btn_start_download.setVisibility(View.GONE);
					setflagFalse();
					DownAdapter.refreshisEdit(isEdit);
				} else {
					isEdit = false;
					rbDownload.setEnabled(true);
					rbCompleted.setEnabled(true);

					tv_edit.setText(R.string.tv_edit);
					ll_btn_bottom.setVisibility(View.GONE);
					setflagFalse();
					DownAdapter.refreshisEdit(isEdit);
				}
			}

			break;
		case R.id.rl_unstudiedbixiu:
			setNotFocusColor();
			tv_pici.setVisibility(View.VISIBLE);
			list_learn.setVisibility(View.VISIBLE);
			rl_unstudied.setSelected(true);
			courseType = 0;
			// Before fetching, the unstudied tab goes back to the first stored batch.
			List<Assign> assignList = dbHelper.getAssignList();
			if (assignList.size() > 0) {
				title_name = assignList.get(0).getAssign_name();
			}
			DownloadJson(courseType);
			break;
		case R.id.rl_bixiu:
			setNotFocusColor();
			list_learn.setVisibility(View.VISIBLE);
			rl_bixiu.setSelected(true);
			courseType = 1;
			DownloadJson(courseType);
			break;
		case R.id.rl_xuanxiu:
			setNotFocusColor();
			list_learn.setVisibility(View.VISIBLE);

			rl_xuanxiu.setSelected(true);
			courseType = 2;
			DownloadJson(courseType);
			break;
		case R.id.rl_yiwancheng:
			setNotFocusColor();
			list_learn.setVisibility(View.VISIBLE);
			rl_yiwancheng.setSelected(true);
			courseType = 3;

			// The year strip is rebuilt from scratch each time, so tabs do not pile up on repeat
			// clicks.
			hsv_view.setVisibility(View.VISIBLE);
			hsv_content.removeAllViews();
			hsv_view.setScrollX(0);
			// getYWCdate fills the list with the current year's completed courses from the
			// database. DownloadJson(3) then refills it through getViewData with type 3 and
			// subject_id once its request finishes, or at once when offline.
			getYWCdate();
			subject_id = Calendar.getInstance().get(Calendar.YEAR);
			DownloadJson(courseType);
			break;
		case R.id.rl_studyfiles:
			setNotFocusColor();
			rl_studyfiles.setSelected(true);
			hsv_view.setVisibility(View.VISIBLE);
			ll_studyfiles.setVisibility(View.VISIBLE);
			hsv_content.removeAllViews();
			hsv_view.setScrollX(0);
			getStudyRecord();
			break;
		case R.id.rl_xiazai:
			setNotFocusColor();
			tv_edit.setVisibility(View.VISIBLE);
			ll_download.setVisibility(View.VISIBLE);
			rl_xiazai.setSelected(true);
			courseType = 4;
			// Opening the downloads tab always starts on the status-0 list, matching rbDownload
			// being checked by setNotFocusColor.
			getList(0);
			DownAdapter.refreshList(list);
			break;
		case R.id.tv_pici:
			assignNameList = dbHelper.getAssignNameList();
			// The batch picker opens only when there are batch names. Otherwise an alert says
			// there are no unstudied required courses this year.
			if (assignNameList.size() > 0) {
				initPopup();
				mPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			} else {
				new AlertDialog.Builder(ctx).setTitle("提示")
						.setMessage("您本年度没有未学的必修课！")
						.setPositiveButton("确定", null).create().show();
			}

			break;
		case R.id.btn_start_download:
			if (netWorkUtil.isNetworkAvailable()) {
				// Downloads start only with a network connection and at least one course group.
				// The adapter is notified either way so the rows redraw their state.
				if (list.size() > 0)
					downloadManager.onStartDownLoad();
			} else {
				UIs.showToast(ctx, R.string.network_not_available, Toast.LENGTH_SHORT);
			}
			DownAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_selete_all:
			// Select-all flips every Scorm flag in list and refreshes the adapter, so all
			// checkboxes follow.
			if (!visall) {
				btn_selete_all.setText(R.string.btn_cancel_selete_all);
				setflagTrue();
				DownAdapter.refreshList(list);
				visall = true;
			} else {
				btn_selete_all.setText(R.string.btn_selete_all);
				setflagFalse();
				visall = false;
				DownAdapter.refreshList(list);
			}
			break;

		case R.id.btn_pause_download:

			// Runs only if the database reports an active download. Each in-progress item's
			// HttpHandler, looked up by course_sco_id in DownloadCourseManager.downloadHandlers,
			// is cancelled before the rows are marked paused.
			boolean downLoading = dbHelper.isDownLoading();

			if (downLoading) {
				// This local list hides the field of the same name inside this case.
				List<Download_Course> list = dbHelper.getINTODownloadCourse();

				for (int i = 0; i < list.size(); i++) {

					String course_sco_id = list.get(i).getCourse_sco_id();
					HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
							.get(course_sco_id);

					if (httpHandler != null) {
						httpHandler.cancel();
					}

				}
				dbHelper.PauseDownload();
				DownAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_detele:

			ArrayList<Scorm> deleteList = new ArrayList<Scorm>();

			// The flagged items are counted here only to decide between the confirmation dialog
			// and the "select a course" toast. delete() gathers them again after the user
			// confirms.
			for (int i = 0; i < DownAdapter.list.size(); i++) {
				List<Scorm> scorms = DownAdapter.list.get(i).getmScorms();
				for (Scorm scorm : scorms) {
					if (scorm.getFlag()) {
						deleteList.add(scorm);
					}
				}
			}

			if (deleteList.size() > 0) {
				deletedownload();
			} else {
				UIs.showToast(ctx, "请选择删除课程！", Toast.LENGTH_SHORT);
			}

			break;
		default:
			break;
		}

	}

	// 学习档案
	private void getStudyRecord() {

		// Holds every year tab so a click can first reset all of them to the unselected style.
		final ArrayList<View> view_list = new ArrayList<View>();
		// Index 0 is labelled as the current year and is loaded at once. The other entries are
		// labelled with their year.
		final String[] years = DateUtil.Arr_YearsDate();

		// One cached file per year, e.g. "<userJsonDir>/user_record_2024.json", so offline each year
		// shows what was last saved for it.
		userRecordPrefix = MyApplication.getUserJsonDir() + "/"
				+ "user_record_";
		if (netWorkUtil.isNetworkAvailable()) {
			DownloadUserLRecordJson(years[0], userRecordPrefix + years[0] + ".json");
		} else {
			getUserLRecordJson(userRecordPrefix + years[0] + ".json");
		}

		for (int i = 0; i < years.length; i++) {
			View item_ywcdate = LayoutInflater.from(ctx).inflate(
					R.layout.item_ywcdate, null);
			TextView tv = (TextView) item_ywcdate.findViewById(R.id.tv);
			View line = item_ywcdate.findViewById(R.id.line);
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(item_ywcdate);
			// Each tab is one eighth of the app width, rounded. For example, a width of 1280 gives
			// 160 px per tab.
			hsv_content.addView(item_ywcdate,
					(int) (MyApplication.getWidth() / 8 + 0.5f),
					ViewGroup.LayoutParams.MATCH_PARENT);

			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);

			final int j = i;
			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);

			}

			item_ywcdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Scrolls so the tab before the tapped one is at the left edge. For example, j
					// = 3 with 160 px tabs scrolls to 320. For j = 0 the value is -160, which the
					// scroll view clamps to its start.
					hsv_view.smoothScrollTo(
							(j - 1)
									* (int) (MyApplication.getWidth() / 8 + 0.5f),
							0);

					for (View views : view_list) {
						TextView tv = (TextView) views.findViewById(R.id.tv);
						View line = views.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date_black);
						line.setVisibility(View.GONE);
					}

					// tv and line here are the tapped item's own views, captured when its listener
					// was made, so only that tab is highlighted after the reset loop.
					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					if (netWorkUtil.isNetworkAvailable()) {
						DownloadUserLRecordJson(years[j], userRecordPrefix + years[j] + ".json");
					} else {
						getUserLRecordJson(userRecordPrefix + years[j] + ".json");
					}
				}
			});
		}
	}

	public void DownloadUserLRecordJson(String year, final String userRecodJson) {

		// The loading dialog is dismissed in both callbacks, so it never stays up after a reply or
		// an error.
		parentActivity.dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("year", year);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.training-portal.example/tm/device/user_record.do",
				userRecodJson, params, false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						parentActivity.dialog_loading.dismiss();
						getUserLRecordJson(userRecodJson);
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						parentActivity.dialog_loading.dismiss();
						// On failure the last saved file for that year is shown if one exists, so
						// offline or failed requests still show older totals.
						if (FileUtil.isExists(userRecodJson)) {
							getUserLRecordJson(userRecodJson);
						} else {
							UIs.showToast(ctx, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	protected void getUserLRecordJson(String userRecodJson) {
		String json = FileUtil.ReadTxtFile(userRecodJson);
		// Non-JSON content, such as a missing file or an error page, and replies with a status
		// other than 1 both reset all four totals to 0.00 and show an error toast.
		if (FileUtil.isJson(json)) {
			com.google.gson.Gson gson = new Gson();
			UserRecord mBean = gson.fromJson(json, UserRecord.class);
			if (mBean.getStatus() == 1) {
				// The pattern "##0.00" keeps at least one integer digit and two decimals. For
				// example, 12.5, 3 and 0.25 show as 12.50, 3.00 and 0.25, and the total shows as
				// 15.75.
				String bixiuHours = new DecimalFormat("##0.00").format(mBean
						.getRequired_period());
				tv_bixiuhours.setText(bixiuHours);
				String xuanxiuHours = new DecimalFormat("##0.00").format(mBean
						.getElective_period());
				tv_xuanxiuhours.setText(xuanxiuHours);
				String classhours = new DecimalFormat("##0.00").format(mBean
						.getClass_course_period());
				tv_classhours.setText(classhours);
				String totalhours = new DecimalFormat("##0.00")
						.format(mBean.getRequired_period()
								+ mBean.getElective_period()
								+ mBean.getClass_course_period());
				tv_totalhours.setText(totalhours);
			} else {
				tv_bixiuhours.setText("0.00");
				tv_xuanxiuhours.setText("0.00");
				tv_classhours.setText("0.00");
				tv_totalhours.setText("0.00");
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}
		} else {
			tv_bixiuhours.setText("0.00");
			tv_xuanxiuhours.setText("0.00");
			tv_classhours.setText("0.00");
			tv_totalhours.setText("0.00");
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	// 已完成
	private void getYWCdate() {

		List<View> view_list = new ArrayList<View>();
		final String[] years = DateUtil.Arr_YearsDate();

		for (int i = 0; i < years.length; i++) {
			View item_ywcdate = LayoutInflater.from(ctx).inflate(
					R.layout.item_ywcdate, null);
			TextView tv = (TextView) item_ywcdate.findViewById(R.id.tv);
			View line = item_ywcdate.findViewById(R.id.line);
			if (i == 0) {
				tv.setText("本年度");
			} else {
				tv.setText(years[i] + "年");
			}
			tv.setGravity(Gravity.CENTER);
			view_list.add(item_ywcdate);
			hsv_content.addView(item_ywcdate,
					(int) (MyApplication.getWidth() / 8 + 0.5f),
					ViewGroup.LayoutParams.MATCH_PARENT);

			tv.setTextAppearance(ctx, R.style.Variable_date_black);
			line.setVisibility(View.GONE);

			final int j = i;
			if (i == 0) {
				tv.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
				courseList.removeAll(courseList);
				// The first year's list is loaded while its tab is built, so the panel is filled
				// before any tap.
				courseList = dbHelper.getDownCourseListYWC(years[0]);
				adapter.setList(courseList, courseType);
			}

			item_ywcdate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hsv_view.smoothScrollTo(
							(j - 1)
									* (int) (MyApplication.getWidth() / 8 + 0.5f),
							0);

					for (View views : view_list) {
						TextView tv = (TextView) views.findViewById(R.id.tv);
						View line = views.findViewById(R.id.line);
						tv.setTextAppearance(ctx, R.style.Variable_date_black);
						line.setVisibility(View.GONE);
					}

					tv.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);

					courseList.removeAll(courseList);
					courseList = dbHelper.getDownCourseListYWC(years[j]);
					adapter.setList(courseList, courseType);
				}
			});
		}
	}

	@SuppressLint("UseValueOf")
	public void getFreeSpace() {
		// Reports space on external storage. The bar shows the used share as a whole percent.
		File path = Environment.getExternalStorageDirectory();

		StatFs statfs = new StatFs(path.getPath());
		// 每个block的大小
		long blocSize = statfs.getBlockSize();
		// block总数
		long totalblocks = statfs.getBlockCount();
		// 获取可供程序使用的Block数量

		long availaBlock = statfs.getAvailableBlocks();

		long totalSize = blocSize * totalblocks;// 总空间
		long availSize = availaBlock * blocSize;// 剩余空间

		String total = Formatter.formatFileSize(ctx, totalSize);
		String avail = Formatter.formatFileSize(ctx, availSize);

		String sizeString = "总空间:" + total + "/" + "剩余:" + avail;
		pb_tv.setText(sizeString);

		// Multiplies before dividing, so the integer result is a floored percentage. For example,
		// a total of 32000 MB with 8000 MB free gives 24000 × 100 / 32000 = 75.
		long progress = (totalSize - availSize) * 100 / totalSize;
		pb_size.setMax(100);
		pb_size.setProgress(new Long(progress).intValue());
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public boolean isCandelete(int position) {
		// Swipe-to-delete is allowed only on the elective tab (courseType 2).
		return courseType == 2 ? true : false;
	}

	@Override
	public void onDelete(int position) {
		deletePosition = position;
		CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
		builder.setTitle("提示");
		// Downloads get a "delete downloaded resources" message. Every other tab asks to drop the
		// course.
		if (courseType == 4) {
			builder.setMessage("您确定删除这门课程下载的资源？");
		} else {
			builder.setMessage("您确定退选这门课程？");
		}

		builder.setPositiveButton(R.string.confirm, dialogClickListener);
		builder.setNegativeButton(R.string.cancel, dialogClickListener);

		builder.create().show();
	}

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				// deletePosition was saved in onDelete, because the dialog callback gets no row
				// position of its own.
				deleteItem(deletePosition, null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBack() {
	}

	/**
	 * Type 0 fetches the assigned required courses. Every other type fetches the user's course
	 * list. Each reply goes to its own file in the user's JSON directory.
	 */
	private void DownloadJson(final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);

		if (type == 0) {
			// getFileJson reads coursePath rather than a parameter, so the field must be set
			// before the request and left unchanged until the callback runs.
			coursePath = MyApplication.getUserJsonDir()
					+ "/unstudied_bixiu_course.json";
			if (netWorkUtil.isNetworkAvailable()) {
				parentActivity.dialog_loading.show();
				netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/course!assign.do",
						coursePath, params, false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								parentActivity.dialog_loading.dismiss();
								getFileJson(type);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								parentActivity.dialog_loading.dismiss();
								// On failure, or when offline, the list still loads from whatever
								// the database already holds.
								getViewData(type);
							}
						});
			} else {
				getViewData(type);
			}
		} else {
			coursePath = MyApplication.getUserJsonDir() + "/user_course.json";
			if (netWorkUtil.isNetworkAvailable()) {
				parentActivity.dialog_loading.show();
				netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/user_course.do",
						coursePath, params, false,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								parentActivity.dialog_loading.dismiss();
								getFileJson(type);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								parentActivity.dialog_loading.dismiss();
								getViewData(type);
							}
						});
			} else {
				getViewData(type);
			}
		}

	}

	private void getFileJson(int type) {

		String json = FileUtil.ReadTxtFile(coursePath);

		if (type == 0) {
			if (FileUtil.isJson(json)) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					int status = jsonObj.getInt("status");
					// Only a status of 1 updates the database. Any other status, or a parse or
					// database error, leaves the stored data as it was, and the list still loads
					// below.
					if (status == 1) {
						List<Course> course = parse.getCourseList(coursePath);
						List<Assign> assign = parse.getAssignList(coursePath);
						dbUtil.configAllowTransaction(true);
						for (int i = 0; i < course.size(); i++) {
							// Courseware type 6 is stored as CourseType.STUDYCOURSE, so popChild
							// later opens it with the segmented viewer.
							if (course.get(i).getCourseware_type() == 6) {
								course.get(i).setCourseware_type(CourseType.STUDYCOURSE);
							}
							// Deletes then saves, so a course that is already stored is replaced
							// rather than duplicated.
							dbUtil.delete(
									Course.class,
									WhereBuilder.b("id", "=", course.get(i)
											.getId()));
							dbUtil.save(course.get(i));
						}
						// The stored batches are replaced in full by the reply's batch list.
						dbHelper.deleteAssign();
						dbUtil.saveAll(assign);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!TextUtils.isEmpty(json) && FileUtil.isJson(json)) {
				parse.saveAllUserCourse(json, dbHelper);
			}
		}
		// Always runs, even after a bad reply, so the screen shows the database contents.
		getViewData(type);
	}

	public void getViewData(int type) {

		// For type 0, title_name moves to the first stored batch and the list holds all unstudied
		// courses.
		if (type == 0) {
			List<Assign> assignList = dbHelper.getAssignList();
			if (assignList.size() > 0) {
				title_name = assignList.get(0).getAssign_name();
			}
			courseList = dbHelper.getUnstudiedCourseList();
		} else {
			// Other tabs filter by type and subject_id. subject_id is the current year only after
			// the completed tab has been opened.
			courseList = dbHelper.getDownCourseList(type, subject_id, null);
		}
		adapter.setList(courseList, type);
	}

	/**
	 * Drops (unenrolls from) the course at the given list position. For required courses the
	 * user-course id is found through the current batch name, for electives through the course id
	 * alone, and for other tabs it stays -1.
	 */
	private void deleteItem(int position, Course Delcourse) {
		DownCourse course = courseList.get(position);
		final int course_id = course.getId();

		unelective_user_course_id = -1;

		if (courseType == 1) { // 必修课
			String assign_name = title_name;
			int assign_id = dbHelper
					.getUserCourseAssignId(course_id, assign_name);
			unelective_user_course_id = dbHelper.getUserCourseId(course_id,
					assign_id);
		} else if (courseType == 2) { // 选修课
			unelective_user_course_id = dbHelper.getUserCourseId(course_id);
		}

		if (netWorkUtil.isNetworkAvailable()) {

			parentActivity.dialog_loading.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", user_id);
			params.addBodyParameter("course_id", course_id + "");
			// The reply is written to a file and read back, the same way the list fetches work.
			final String path = MyApplication.getUserJsonDir()
					+ "/unelective.json";
			netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
					"http://www.training-portal.example/tm/device/course!unelective.do",
					path, params,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							parentActivity.dialog_loading.dismiss();
							String json = FileUtil.ReadTxtFile(path);
							if (FileUtil.isJson(json)) {
								JSONObject jsonObj = null;
								try {
									jsonObj = new JSONObject(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								int status = jsonObj.optInt("status");
								String message = jsonObj.optString("message");
								int elective_count = jsonObj
										.optInt("elective_count");
								// Only a status of 1 changes local data. The course is marked as
								// dropped in the database, its elective count is set to the
								// server's value, and the row leaves both the list and the sliding
								// view. The server's message is shown in every case.
								if (status == 1) {
									dbHelper.unelectiveCourse(course_id,
											course.getCourse_no(),
											unelective_user_course_id);
									dbHelper.updateCourseElectiveCount(
											course_id, elective_count);
									courseList.remove(position);
									DellistView.deleteItem();
									adapter.notifyDataSetChanged();
									UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
								} else {
									UIs.showToast(ctx, message, Toast.LENGTH_SHORT);
								}
							} else {
								UIs.showToast_bottom(ctx, "请检查网络连接！");
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							parentActivity.dialog_loading.dismiss();
							UIs.showToast_bottom(ctx, "请检查网络连接！");
						}
					});
		} else {
			// Offline, nothing is dropped. The adapter is only redrawn, which puts the swiped row
			// back in place.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Switches the download panel between in-progress and completed items. Outside edit mode it
	 * reloads the list for that status and sets the matching bottom bar.
	 */
	private class CheckedListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == rbDownload.getId()) {
				if (!isEdit) {
					ll_btn_bottom.setVisibility(View.VISIBLE);
					rlDownBottomSize.setVisibility(View.GONE);
					btn_detele.setVisibility(View.GONE);
					btn_selete_all.setVisibility(View.GONE);
					btn_pause_download.setVisibility(View.VISIBLE);
					btn_start_download.setVisibility(View.VISIBLE);
					rbDownload.setChecked(true);
					getList(0);
					DownAdapter.refreshList(list);
				} else {
					// In edit mode the switch is undone by unchecking the button, so the list
					// shown does not change.
					rbDownload.setChecked(false);
				}
				// Groups are re-expanded after every switch, because groups shown after a reload
				// start collapsed.
				int groupCount = DownAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					elv_download.expandGroup(i);
				}

			} else if (checkedId == rbCompleted.getId()) {
				// Free space is refreshed even in edit mode, so the storage bar stays current.
				getFreeSpace();
				if (!isEdit) {
					ll_btn_bottom.setVisibility(View.GONE);
					rlDownBottomSize.setVisibility(View.VISIBLE);
					rbCompleted.setChecked(true);
					getList(DownloadStatus.DOWNLOAD_COMPLETE);
					DownAdapter.refreshList(list);
				} else {
					rbCompleted.setChecked(false);
				}
				int groupCount = DownAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					elv_download.expandGroup(i);
				}
			}

		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The value 100 is the refresh signal. It only reloads when the download tab is
			// visible, keeping the same in-progress or completed status.
			case 100:
				if (rl_xiazai.isSelected()) {
					if (rbDownload.isChecked()) {
						getList(0);
					} else {
						getList(DownloadStatus.DOWNLOAD_COMPLETE);
					}
					DownAdapter.refreshList(list);
					getFreeSpace();
				}
				break;
			}
		}
	};

	/**
	 * Builds one DownloadManager per course that has downloads with the given status, each holding
	 * that course's Scorm items with the same status. Every flag starts cleared, so a reload drops
	 * any selection.
	 */
	public void getList(int status) {
		// The old list is emptied before being replaced, so an adapter still holding it shows no
		// rows until refreshList passes it the new one.
		list.removeAll(list);
		list = new ArrayList<DownloadManager>();

		List<Course> parentList = dbHelper.getDownloadCourse(status);

		for (int i = 0; i < parentList.size(); i++) {
			DownloadManager mDownloadManager = new DownloadManager();

			List<Scorm> scormList = dbHelper.getDownloadCourseToScrom(status,
					parentList.get(i).getId());
			for (Scorm scorm : scormList) {
				scorm.setFlag(false);
			}

			mDownloadManager.setmCourse(parentList.get(i));
			mDownloadManager.setmScorms(scormList);

			list.add(mDownloadManager);
		}
	}

	private void onDownloadAdapter() {

		getList(0);

		DownAdapter = new DownloadManagerAdapter(ctx, this, list, mInflater);
		elv_download.setAdapter(DownAdapter);

		int groupCount = DownAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			elv_download.expandGroup(i);
		}

		elv_download.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so groups stay expanded and cannot be
				// collapsed.
				return true;
			}
		});

		elv_download.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				if (!isEdit) {

					// Outside edit mode, only completed items open a course. Tapping an
					// in-progress item does nothing.
					if (rbCompleted.isChecked()) {

						Course course = DownAdapter.list.get(groupPosition)
								.getmCourse();
						popChild(course, groupPosition, childPosition);
					} else {
						return true;
					}
				}

				if (isEdit) {
					CheckBox checkBox = (CheckBox) v
							.findViewById(R.id.checkBox);
					// The checkbox is toggled by hand and copied into the Scorm flag. delete() and
					// the select-all logic read the flag, not the view.
					checkBox.toggle();
					DownAdapter.list.get(groupPosition).getmScorms()
							.get(childPosition).setFlag(checkBox.isChecked());

					int num = 0, qxNum = 0;

					List<DownloadManager> adapterList = DownAdapter.list;

					for (int i = 0; i < adapterList.size(); i++) {
						List<Scorm> scorms = adapterList.get(i).getmScorms();
						for (Scorm scorm : scorms) {
							qxNum++;
							if (scorm.getFlag()) {
								num++;
							}
						}
					}

					// The select-all label follows the count. For example, 5 items with 5 flagged
					// sets visall and shows "cancel select all", while 5 items with 4 flagged
					// clears it.
					if (qxNum > num) {
						visall = false;
						btn_selete_all.setText(R.string.btn_selete_all);
						return true;
					} else {
						visall = true;
						btn_selete_all
								.setText(R.string.btn_cancel_selete_all);
						return true;
					}
				}
				return true;
			}
		});

	}

	private void itemViewWeb(Scorm scorm, Course course, int user_course_id) {

		Intent intent = new Intent(ctx, WebVideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("scrom", scorm);
		mBundle.putSerializable("course", course);
		intent.putExtras(mBundle);
		intent.putExtra("type", 8);
		intent.putExtra("DownloadType", true);
		startActivity(intent);
	}

	public void itemViewPDf(Scorm scorm, String no, int user_course_id) {

		// The course folder comes from the course number and the first segment of sco_url. For
		// example, "abc/index.html" gives "abc", and the PDF is expected at <folder>/1.pdf.
		String courseDir = MyApplication.getCoursePathDir(no, scorm
				.getSco_url().split("/")[0]);

		Intent intent = new Intent(ctx, PDFActivity.class);
		intent.putExtra("type", 8);
		intent.putExtra("scoName", scorm.getSco_name());
		intent.putExtra("PDFStr", courseDir + "/1.pdf");
		intent.putExtra("DownloadType", true);
		startActivity(intent);
	}

	public void itemViewsingle(Scorm mScorm, Course course, int user_course_id) {

		Intent intent = new Intent(ctx, SingleVideoActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("scrom", mScorm);
		mBundle.putSerializable("course", course);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtra("DownloadType", true);
		intent.putExtras(mBundle);
		startActivity(intent);
	}

	public void ItemViewSplit(Scorm mScrom, Course course, int user_course_id) {

		// Segmented courseware opens only if its data.xml is on disk. Otherwise the download
		// record is removed and the completed list reloaded, so the user can download it again.
		boolean fileIsExists = FileUtil.fileIsExists(MyApplication
				.getCoursePathDir(course.getCourse_no(),
						mScrom.getSco_url().split("/")[0]) + "/data.xml");

		Intent intent = new Intent(ctx, StudyActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("course", course);
		mBundle.putSerializable("scrom", mScrom);
		intent.putExtra("user_course_id", user_course_id);
		intent.putExtra("DownloadType", true);
		intent.putExtras(mBundle);

		if (fileIsExists) {

			startActivity(intent);
		} else {
			deleteItem(mScrom);
			getList(DownloadStatus.DOWNLOAD_COMPLETE);
			DownAdapter.refreshList(list);
			UIs.showToast(ctx, "课件文件不存在，请重新下载！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Any transfer still running for this item is cancelled before its database row is deleted.
	 * After that, onNewDownLoad is called on the shared download manager.
	 */
	private void deleteItem(Scorm scorm) {

		HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
				.get(scorm.getCourse_sco_id());

		if (httpHandler != null) {
			httpHandler.cancel();
		}

		dbHelper.deleteScorm(scorm);

		downloadManager.onNewDownLoad();
	}

	/**
	 * Works on the field list. That is the same object as DownAdapter.list only after
	 * refreshList(list) has been called.
	 */
	public void setflagTrue() {
		for (int i = 0; i < list.size(); i++) {
			List<Scorm> scorms = list.get(i).getmScorms();
			for (Scorm scorm : scorms) {
				scorm.setFlag(true);
			}
		}
	}

	public void setflagFalse() {
		for (int i = 0; i < list.size(); i++) {
			List<Scorm> scorms = list.get(i).getmScorms();
			for (Scorm scorm : scorms) {
				scorm.setFlag(false);
			}
		}
	}

	public void deletedownload() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// setCancelable(false) means the dialog can only close through one of its two buttons.
		builder.setMessage("确定删除已选下载！").setCancelable(false)
				.setPositiveButton(ctx.getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								delete();
							}
						})
				.setNegativeButton(ctx.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

	}

	/**
	 * Deletes every flagged item, reloads the list for the checked status, refreshes the storage
	 * bar, and leaves edit mode the same way the finish button does.
	 */
	public void delete() {

		ArrayList<Scorm> deleteList = new ArrayList<Scorm>();

		for (int i = 0; i < DownAdapter.list.size(); i++) {
			List<Scorm> scorms = DownAdapter.list.get(i).getmScorms();
			for (Scorm scorm : scorms) {
				if (scorm.getFlag()) {
					deleteList.add(scorm);
				}
			}
		}

		// Select-all is reset before deleting, since the flagged items are about to disappear.
		btn_selete_all.setText(R.string.btn_selete_all);
		visall = false;
		for (int i = 0; i < deleteList.size(); i++) {
			deleteItem(deleteList.get(i));
		}

		if (rbDownload.isChecked()) {
			getList(0);
		} else {
			getList(DownloadStatus.DOWNLOAD_COMPLETE);
		}

		DownAdapter.refreshList(list);
		deleteList.clear();

		getFreeSpace();

		if (rbDownload.isChecked()) {
			isEdit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);

			tv_edit.setText(R.string.tv_edit);
			btn_detele.setVisibility(View.GONE);
			btn_selete_all.setVisibility(View.GONE);
			btn_pause_download.setVisibility(View.VISIBLE);
			btn_start_download.setVisibility(View.VISIBLE);
			setflagFalse();
			DownAdapter.refreshisEdit(isEdit);
		} else {
			isEdit = false;
			rbDownload.setEnabled(true);
			rbCompleted.setEnabled(true);

			tv_edit.setText(R.string.tv_edit);
			ll_btn_bottom.setVisibility(View.GONE);
			setflagFalse();
			DownAdapter.refreshisEdit(isEdit);
		}

	}

	public void initPopup() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		ctx.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		int screenWidth = dpMetrics.widthPixels;
		int screenHeight = dpMetrics.heightPixels;

		View popup = LayoutInflater.from(ctx).inflate(
				R.layout.popup_assign_list, null);
		// The popup is one third of the screen width and half its height. For example, 1280×800
		// gives 426×400.
		mPopupWindow = new PopupWindow(popup, screenWidth / 3,
				screenHeight / 2, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		// Outside touches close the popup, and that relies on a background drawable being set,
		// here a transparent one.
		mPopupWindow.setBackgroundDrawable(ctx.getResources().getDrawable(
				android.R.color.transparent));
		mPopupWindow.setAnimationStyle(R.style.main_tab_but_linear);

		ListView mList = (ListView) popup.findViewById(R.id.assign_list);
		assignNameList = dbHelper.getAssignNameList();
		AssignAdapter assignAdapter = new AssignAdapter(getActivity(),
				assignNameList, title_name);
		mList.setAdapter(assignAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String assign_name = assignNameList.get(position)
						.getAssign_name();
				title_name = assign_name;
				// Picking a batch makes it the current batch and shows only its unstudied courses.
				courseList = dbHelper.getUnstudiedPCCourseList(assign_name);
				adapter.setList(courseList, courseType);
				mPopupWindow.dismiss();
			}
		});

	}

	public void popChild(Course course, final int groupPosition,
			final int childPosition) {

		// A course can have several user-course rows. With more than one, a picker chooses which
		// row's id goes to the viewer; with exactly one, the viewer opens directly; with none,
		// nothing happens.
		mUserlistchild = dbHelper.getuserCourseTypeList(course.getId());

		if (mUserlistchild != null && mUserlistchild.size() > 1) {

			View popupWindowView = ctx.getLayoutInflater().inflate(
					R.layout.popup_download, null);

			// The picker takes two thirds of the app width and height. It is focusable, so outside
			// touches and the back key close it.
			popupWindow2 = new PopupWindow(popupWindowView,
					MyApplication.getWidth() * 2 / 3,
					MyApplication.getHeight() * 2 / 3, true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			popupWindow2.setFocusable(true);
			popupWindow2.update();

			ListView mListView = (ListView) popupWindowView
					.findViewById(R.id.mListview);

			nameAdapter = new DownloadNameAdapter(ctx, mUserlistchild);
			mListView.setAdapter(nameAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					popupWindow2.dismiss();
					User_Course user_Course = mUserlistchild.get(position);
					int courseware_type = course.getCourseware_type();
					Scorm scorm = DownAdapter.list.get(groupPosition)
							.getmScorms().get(childPosition);
					// The courseware type chooses the viewer. Any type not listed here opens
					// nothing.
					switch (courseware_type) {
					case CourseType.SINGLEVIDEO: // 单视频
						itemViewsingle(scorm, course,
								user_Course.getUser_course_id());
						break;
					case CourseType.PDFCOURSE: // PDF
						itemViewPDf(scorm, course.getCourse_no(),
								user_Course.getUser_course_id());
						break;
					case CourseType.STUDYCOURSE: // 分段式
						ItemViewSplit(scorm, course,
								user_Course.getUser_course_id());
						break;
					case CourseType.WEBCOURSE: // WEB
						itemViewWeb(scorm, course,
								user_Course.getUser_course_id());
						break;
					}
				}
			});

		} else if (mUserlistchild != null && mUserlistchild.size() == 1) {

			int courseware_type = course.getCourseware_type();
			Scorm scorm = DownAdapter.list.get(groupPosition).getmScorms()
					.get(childPosition);
			switch (courseware_type) {
			case CourseType.SINGLEVIDEO: // 单视频
				itemViewsingle(scorm, course, mUserlistchild.get(0)
						.getUser_course_id());
				break;
			case CourseType.PDFCOURSE: // PDF
				itemViewPDf(scorm, course.getCourse_no(), mUserlistchild.get(0)
						.getUser_course_id());
				break;
			case CourseType.STUDYCOURSE: // 分段式
				ItemViewSplit(scorm, course, mUserlistchild.get(0)
						.getUser_course_id());
				break;
			case CourseType.WEBCOURSE: // WEB
				itemViewWeb(scorm, course, mUserlistchild.get(0)
						.getUser_course_id());
				break;
			}
		}

	}

	/**
	 * Opens the detail screen for a course. If the course has more than one user-course row, the
	 * user first picks which one supplies the user_course_id, assign_id and type extras.
	 */
	public void pop(Course course) {

		mUserlist = dbHelper.getuserCourseTypeList(course.getId());

		if (mUserlist != null && mUserlist.size() > 1) {

			View popupWindowView = ctx.getLayoutInflater().inflate(
					R.layout.popup_download, null);

			popupWindow = new PopupWindow(popupWindowView,
					MyApplication.getWidth() * 2 / 3,
					MyApplication.getHeight() * 2 / 3, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
			popupWindow.setFocusable(true);
			popupWindow.update();

			ListView mListView = (ListView) popupWindowView
					.findViewById(R.id.mListview);
			nameAdapter = new DownloadNameAdapter(ctx, mUserlist);
			mListView.setAdapter(nameAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					popupWindow.dismiss();
					User_Course user_Course = mUserlist.get(position);

					Intent intent = new Intent(ctx, CourseDetailActivity.class);
					intent.putExtra("course_id", user_Course.getCourse_id());
					intent.putExtra("user_course_id",
							user_Course.getUser_course_id());
					intent.putExtra("assign_id", user_Course.getAssign_id());
					intent.putExtra("courseType", user_Course.getType());
					ctx.startActivity(intent);
				}
			});

		} else if (mUserlist != null && mUserlist.size() == 1) {

			Intent intent = new Intent(ctx, CourseDetailActivity.class);
			intent.putExtra("course_id", mUserlist.get(0).getCourse_id());
			intent.putExtra("user_course_id", mUserlist.get(0)
					.getUser_course_id());
			intent.putExtra("assign_id", mUserlist.get(0).getAssign_id());
			intent.putExtra("courseType", mUserlist.get(0).getType());
			ctx.startActivity(intent);
		}

	}

	/**
	 * Uploads pending study records off the main thread, using the fragment's dbHelper, uuid and
	 * user_id. The result is always null and is not used.
	 */
	private class syncLearningRecordTask extends
			AsyncTask<String, Integer, String> {
		String studyRecord = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
			return studyRecord;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
