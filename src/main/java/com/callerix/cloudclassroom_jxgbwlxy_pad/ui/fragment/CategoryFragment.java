/*
 * Shows course categories in a grid, above a row of year tabs, an all/micro-course toggle and a
 * grid of subjects, with a floating title once the subjects scroll into view. Category data is
 * downloaded to a per-user JSON file, or read from that file when offline, and parsed with Gson;
 * the first category's subjects are then loaded the same way into their own file. The full parsed
 * subject list stays in mSubjectList, and the year tabs and the toggle rebuild the shown list
 * mSubjects from it using tvYear, tvSort and tvCharge. Picking a category downloads its subjects,
 * and refreshView then resets the filters. The loading dialog belongs to MainActivity; it is shown
 * before downloads and dismissed once the data is read or fails.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.CategoryAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.SubjectListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Category;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CategoryGroupBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Category_group;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Subject;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.SubjectBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseListActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.SerachActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.DateUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.MyGridView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.MyScrollView;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.ScrollListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ScrollListener so MyScrollView can report scroll offsets to ScrollChanged, and
 * OnClickListener for the search icon and the floating title.
 */
public class CategoryFragment extends BaseFragment implements
		ScrollListener, OnClickListener {

	private Activity ctx;
	private MainActivity parentActivity;

	@ViewInject(R.id.gview)
	private MyGridView gView;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	private CategoryAdapter categoryAdapter; // 课程部分类别适配器
	private MyGridView gvCategory;

	/**
	 * Categories of the first group only; empty until the category file is parsed, which is why
	 * the title updates check isEmpty before indexing with indexCheck.
	 */
	private List<Category> mCategorys = new ArrayList<Category>();
	/**
	 * The list handed to the subject adapter; each filter builds a new list rather than clearing
	 * this one.
	 */
	private List<Subject> mSubjects = new ArrayList<Subject>();
	/**
	 * Full subject list from the last parsed subject file; every filter reads from it and none
	 * changes it.
	 */
	private List<Subject> mSubjectList = new ArrayList<Subject>();

	@ViewInject(R.id.tv_suspension)
	private TextView tv_suspension;// 悬浮标题
	/**
	 * Position of the selected category, used to build the floating title as "name-year".
	 */
	protected int indexCheck = 0; // 悬浮框的选中，
	/**
	 * Put into years[0] as the first tab's label, and used in tvSort and tvYear to mean that no
	 * year filter applies.
	 */
	private String AllYear = "所有年份"; // 全部年份

	private HorizontalScrollView hsv_view;// 头部日期横向滚动
	private LinearLayout hsv_contentView; // 滚动条上的内容
	private View inflateView;// 总的视图
	private MyScrollView myScroll;// 自定义的带监听滚动条

	/**
	 * Filled from DateUtil; its first entry is overwritten with AllYear so tab 0 means all years.
	 */
	private String[] years;// 年份数组
	/**
	 * One inflated view per year tab, kept so a click can reset the style of every tab.
	 */
	private ArrayList<View> list;

	private ImageView iv_search;// 标题引入的搜索
	private LinearLayout ll_temp;
	private LinearLayout ll_layout;
	private LinearLayout ll_category;
	private LayoutInflater mInflater;

	private String categoryJson;
	/**
	 * Path of the selected category's subject file, in the form "<dir>/<id>_subject.json"; it is
	 * reset on each category change and read by getsubjectJson and refreshView.
	 */
	private String subjectJson;
	private SubjectListAdapter subjectListAdapter;

	/**
	 * Display label of the chosen year: AllYear, or years[j] plus "年". For example, if years[j] is
	 * "2015", tvSort is "2015年" and tvYear is "2015", so subjects whose create_time starts with
	 * "2015" match.
	 */
	private String tvSort = AllYear; // 年份列表内容选
	private String tvYear = AllYear;// 年份页面 年
	private RadioGroup liner; // 头部是微课还是所有的
	private RadioButton tv_All;// 全部
	private RadioButton mic_Class;// 微课
	/**
	 * Either "全部" or "微课"; year clicks read it to decide whether to keep only type 2 subjects.
	 */
	private String tvCharge = "全部"; // 全部/非全部 文件部分微课单独处理
	private RelativeLayout rl_layout;
	private View TitleView;
	/**
	 * When the selected category is named "高层讲坛", the year row is hidden and course lists open
	 * with type 12 instead of 8.
	 */
	private String categoryName = "全部";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
		// The host must be a MainActivity, or this cast throws; its dialog_loading is used by
		// every download below.
		parentActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflating with a null parent means the root view's layout parameters from the XML are
		// not applied here.
		inflateView = inflater.inflate(R.layout.fragment_category, null);
		// Fills the @ViewInject fields (gView, iv_back, tv_suspension) from inflateView, so it
		// must run before gView is used below.
		ViewUtils.inject(this, inflateView);
		iv_search = (ImageView) inflateView.findViewById(R.id.iv_search);
		tv_suspension = (TextView) inflateView
				.findViewById(R.id.tv_suspension);
		tv_suspension.setOnClickListener(this);
		iv_search.setOnClickListener(this);

		myScroll = (MyScrollView) inflateView.findViewById(R.id.myscroll);
		ll_temp = (LinearLayout) inflateView.findViewById(R.id.ll_temp);
		myScroll.setScrollListener(this);

		subjectListAdapter = new SubjectListAdapter(ctx, mSubjects);
		// The views below start at the first category, all years and all types, so the choices kept
		// from an earlier view start there too.
		tvSort = AllYear;
		tvCharge = "全部";
		indexCheck = 0;
		categoryName = "全部";
		// Must run before DownloadJson or getFileJson, because it creates categoryAdapter and
		// getFileJson calls refreshList on it.
		infoTitleView();
		gView.setAdapter(subjectListAdapter);
		gView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

				// The adapter item at the tapped position supplies the subject id that
				// CourseListActivity receives.
				Subject item = (Subject) subjectListAdapter.getItem(position);
				Intent intent = new Intent(ctx, CourseListActivity.class);
				// 如果是高层讲坛
				if (categoryName.equals("高层讲坛")) {
					intent.putExtra("type", 12);
				} else {
					intent.putExtra("type", 8);
				}

				intent.putExtra("subject_id", item.getId());
				intent.putExtra("name", "课程列表");
				startActivity(intent);

			}
		});

		categoryJson = MyApplication.getUserJsonDir() + "/category.json";

		// Online, the dialog is shown and the file refreshed first. Offline, the cached file is
		// read directly; if it is missing or invalid, getFileJson just dismisses the dialog, which
		// was never shown.
		if (netWorkUtil.isNetworkAvailable()) {
			parentActivity.dialog_loading.show();
			DownloadJson();
		} else {
			getFileJson();
		}

		return inflateView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * POSTs user_id and saves the response to categoryJson. On success the file is parsed, and the
	 * dialog stays open until getFileJson or the subject download closes it. On failure an earlier
	 * cached file is used if present; otherwise the dialog closes and an error toast shows.
	 */
	private void DownloadJson() { // 下载json文件
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);

		netWorkUtil.getHttp().download(HttpMethod.POST,
				"http://www.learning.example/tm/device/category.do",
				categoryJson, params, false, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						getFileJson();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (FileUtil.isExists(categoryJson)) {
							getFileJson();
						} else {
							if (parentActivity.dialog_loading != null
									&& parentActivity.dialog_loading
											.isShowing()) {
								parentActivity.dialog_loading.dismiss();
							}
							UIs.showToast(ctx, R.string.dialog_updating_err,
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Invalid JSON, or a status other than 1, only closes the dialog and shows no message. On
	 * success it fills the category grid and goes on to load the first category's subjects.
	 */
	protected void getFileJson() { // 读json文件内容

		String json = FileUtil.ReadTxtFile(categoryJson);

		if (!FileUtil.isJson(json)) {
			if (parentActivity.dialog_loading != null
					&& parentActivity.dialog_loading.isShowing()) {
				parentActivity.dialog_loading.dismiss();
			}
		} else {

			Gson gson = new Gson();
			final CategoryGroupBean mBean = gson.fromJson(json,
					CategoryGroupBean.class);
			if (mBean.getStatus() != 1) {

				if (parentActivity.dialog_loading != null
						&& parentActivity.dialog_loading.isShowing()) {
					parentActivity.dialog_loading.dismiss();
				}
			} else {
				List<Category_group> category_group = mBean
						.getCategory_group();
				// get(0) needs at least one group and one category in the file. The field now
				// points to a new list, which is why refreshList hands it to the adapter that was
				// built with the old empty one.
				mCategorys = category_group.get(0).getCategory();

				int id = mCategorys.get(0).getId();
				categoryAdapter.refreshList(mCategorys);

				subjectJson = MyApplication.getUserJsonDir() + "/" + id
						+ "_subject.json";
				// Online, the dialog stays open until DownloadSubjectJson's callbacks close it;
				// offline, it is closed here and the cached subject file is read.
				if (netWorkUtil.isNetworkAvailable()) {
					DownloadSubjectJson(id);
				} else {
					if (parentActivity.dialog_loading != null
							&& parentActivity.dialog_loading.isShowing()) {
						parentActivity.dialog_loading.dismiss();
					}
					getsubjectJson();
				}
			}
		}
	}

	/**
	 * Both callbacks close the dialog; a failed download falls back to an existing subject file,
	 * and otherwise shows an error toast.
	 */
	private void DownloadSubjectJson(int id) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("category_id", id + "");

		// 当id为0表示的是微课程

		String url;

		// Category id 0 takes the micro-course endpoint; every other id takes the general subject
		// endpoint.
		if (id == 0) {
			url = "http://www.learning.example/tm/device/subject!microcourse.do";
		} else {
			url = "http://www.learning.example/tm/device/subject.do";
		}

		netWorkUtil.getHttp().download(HttpMethod.POST, url, subjectJson,
				params, false, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (parentActivity.dialog_loading != null
								&& parentActivity.dialog_loading.isShowing()) {
							parentActivity.dialog_loading.dismiss();
						}
						getsubjectJson();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (parentActivity.dialog_loading != null
								&& parentActivity.dialog_loading.isShowing()) {
							parentActivity.dialog_loading.dismiss();
						}
						if (FileUtil.isExists(subjectJson)) {
							getsubjectJson();
						} else {
							UIs.showToast(ctx, R.string.dialog_updating_err,
									Toast.LENGTH_SHORT);
						}
					}
				});

	}

	/**
	 * Parses the current subject file and shows every subject unfiltered, which matches the
	 * all-years and all-types state that onCreateView set; bad JSON or a status other than 1 shows
	 * a getdata_err toast.
	 */
	protected void getsubjectJson() {

		String json = FileUtil.ReadTxtFile(subjectJson);
		if (FileUtil.isJson(json)) {

			Gson gson = new Gson();
			SubjectBean mBean = gson.fromJson(json, SubjectBean.class);
			if (mBean.getStatus() == 1) {
				mSubjectList = mBean.getSubject();
				mSubjects = new ArrayList<Subject>();
				// This notifies the adapter while it still holds its earlier list; refresh below
				// is what hands it the new one.
				subjectListAdapter.notifyDataSetChanged();
				mSubjects.addAll(mSubjectList);

				subjectListAdapter.refresh(mSubjects);
			} else
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);

		} else {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Looks up the header views, wires the toggle, builds the year tabs, creates the category
	 * adapter and attaches the category click handler, in that order.
	 */
	private void infoTitleView() {

		gvCategory = (MyGridView) inflateView.findViewById(R.id.gv_category);
		hsv_view = (HorizontalScrollView) inflateView
				.findViewById(R.id.hsv_view);
		hsv_contentView = (LinearLayout) inflateView
				.findViewById(R.id.hsv_content);
		hsv_view.setVisibility(View.VISIBLE);

		liner = (RadioGroup) inflateView.findViewById(R.id.ll_tv);
		liner.setBackgroundResource(R.drawable.border1);
		mic_Class = (RadioButton) inflateView.findViewById(R.id.tv_mic_class);
		tv_All = (RadioButton) inflateView.findViewById(R.id.tv_all);

		// Each check change rebuilds mSubjects from mSubjectList using the current year choice, so
		// toggling never needs a new download.
		liner.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.tv_all: // 全部
					tvCharge = "全部";
					tv_All.setBackgroundResource(R.drawable.background_all);
					mic_Class.setBackgroundResource(R.drawable.background_right);

					if (!mCategorys.isEmpty())
						tv_suspension.setText(mCategorys.get(indexCheck).getName()
								+ "-" + tvSort);

					mSubjects = new ArrayList<Subject>();
					subjectListAdapter.notifyDataSetChanged();

					for (int k = 0; k < mSubjectList.size(); k++) {
						String create_time = mSubjectList.get(k)
								.getCreate_time();

						// A subject is kept if its create_time starts with tvYear, or if no year
						// is chosen; with tvSort at AllYear every subject passes.
						if (create_time.startsWith(tvYear)
								|| tvSort.equals(AllYear)) {
							mSubjects.add(mSubjectList.get(k));
						}
					}
					subjectListAdapter.refresh(mSubjects);

					break;

				case R.id.tv_mic_class: // 微课
					tvCharge = "微课";
					mic_Class
							.setBackgroundResource(R.drawable.background_mic);
					tv_All.setBackgroundResource(R.drawable.background_left);
					if (!mCategorys.isEmpty())
						tv_suspension.setText(mCategorys.get(indexCheck).getName()
								+ "-" + tvSort);

					mSubjects = new ArrayList<Subject>();
					subjectListAdapter.notifyDataSetChanged();
					for (int k = 0; k < mSubjectList.size(); k++) {
						String create_time = mSubjectList.get(k)
								.getCreate_time();
						int type = mSubjectList.get(k).getType();

						// The empty branch means no year filter applies; otherwise subjects from
						// other years are skipped, and of the rest only type 2 is kept.
						if (tvSort.equals(AllYear)) {
						} else if (!create_time.startsWith(tvYear)) {
							continue;
						}
						if (type == 2) {
							mSubjects.add(mSubjectList.get(k));
						}
					}
					subjectListAdapter.refresh(mSubjects);
					break;
				}
			}
		});

		getDate();

		categoryAdapter = new CategoryAdapter(getActivity(), mCategorys);
		gvCategory.setAdapter(categoryAdapter);
		Listener();

	}

	/**
	 * Rebuilds the whole year row on each call and marks tab 0 as selected, so calling it also
	 * resets the visible year choice; tvSort and tvYear are set by its callers, not here.
	 */
	private void getDate() {
		hsv_contentView.removeAllViews();
		list = new ArrayList<View>();
		years = DateUtil.Arr_YearsDate1();
		years[0] = AllYear;
		for (int i = 0; i < years.length; i++) {
			View view = LayoutInflater.from(ctx).inflate(
					R.layout.item_linearlayout, null);
			final TextView year = (TextView) view.findViewById(R.id.tv_item);
			final View line = view.findViewById(R.id.tv_bottom);
			if (i == 0) {

				year.setText(years[0]);
			} else {
				year.setText(years[i] + "年");
			}
			year.setGravity(Gravity.CENTER);
			list.add(view);

			// Tab width is a fourteenth of the screen width below 1280 and a sixteenth otherwise,
			// rounded; for example, 1024 gives 73 and 1600 gives 100.
			if (MyApplication.getWidth() < 1280) {
				hsv_contentView.addView(view,
						(int) (MyApplication.getWidth() / 14 + 0.5f),
						LayoutParams.MATCH_PARENT);
			} else {

				hsv_contentView.addView(view,
						(int) (MyApplication.getWidth() / 16 + 0.5f),
						LayoutParams.MATCH_PARENT);
			}

			// Every tab starts in the unselected style with its underline hidden; only tab 0 then
			// gets the checked style and a visible underline.
			line.setVisibility(View.GONE);
			year.setTextAppearance(ctx, R.style.Variable_date);
			line.setVisibility(View.GONE);

			// A final copy of i, so each click listener keeps its own tab index.
			final int j = i;
			if (i == 0) {
				year.setTextAppearance(ctx, R.style.VariableCheck_date);
				line.setVisibility(View.VISIBLE);
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Scrolls so the item before the clicked one sits at the left edge. The offset
					// uses the item width above. For example, j = 3 at width 1600 scrolls to 200.
					hsv_view.smoothScrollTo((j - 1) * (int) (MyApplication.getWidth()
							/ (MyApplication.getWidth() < 1280 ? 14 : 16) + 0.5f), 0);
					// Clears the style of every tab first, so only the clicked tab ends up marked.
					for (View views : list) {
						TextView tv = (TextView) views
								.findViewById(R.id.tv_item);
						View line = views.findViewById(R.id.tv_bottom);
						tv.setTextAppearance(ctx, R.style.Variable_date);

						line.setVisibility(View.GONE);
					}

					// Tab 0 clears the year filter; any other tab sets the label with "年" and the
					// bare prefix used to match create_time.
					if (j == 0) { // 如果等是于全部年份
						tvSort = AllYear;
						tvYear = AllYear;
						if (!mCategorys.isEmpty())
							tv_suspension.setText(mCategorys.get(indexCheck)
									.getName() + "-" + tvSort);
					} else {
						tvSort = years[j] + "年";
						tvYear = years[j];
						if (!mCategorys.isEmpty())
							tv_suspension.setText(mCategorys.get(indexCheck)
									.getName() + "-" + tvSort);
					}

					year.setTextAppearance(ctx, R.style.VariableCheck_date);
					line.setVisibility(View.VISIBLE);
					mSubjects = new ArrayList<Subject>();
					subjectListAdapter.notifyDataSetChanged();

					for (int k = 0; k < mSubjectList.size(); k++) {

						String create_time = mSubjectList.get(k)
								.getCreate_time();
						int type = mSubjectList.get(k).getType();

						// With micro-course checked, the same rule as the toggle applies (year
						// filter, then type 2 only); otherwise only the year filter applies.
						if (tvCharge.equals("微课")) {

							if (tvSort.equals(AllYear)) {
							} else if (!create_time.startsWith(tvYear)) {
								continue;
							}

							if (type == 2) {
								mSubjects.add(mSubjectList.get(k));
							}
						} else { // 全部
							if (create_time.startsWith(tvYear)
									|| tvSort.equals(AllYear)) {
								mSubjects.add(mSubjectList.get(k));
							}
						}
					}
					subjectListAdapter.refresh(mSubjects);
				}

			});
		}

	}

	/**
	 * On a category tap it records and highlights the choice, hides the year row for "高层讲坛", picks
	 * the endpoint by id, and downloads into that category's file when online. Success and failure
	 * both end in refreshView, so a failed download shows whatever file is cached, or an empty
	 * grid; offline it reads the cache directly.
	 */
	private void Listener() {

		gvCategory.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				indexCheck = position;
				categoryAdapter.refresh(position); // 实现了改变背景色 ，选中背景色

				int categoryID = mCategorys.get(position).getId();
				categoryName = mCategorys.get(position).getName();
				if(categoryName.equals("高层讲坛")){
					hsv_view.setVisibility(
							View.GONE);
				}else{
					hsv_view.setVisibility(
							View.VISIBLE);
				}

				String url;

				if (categoryID == 0) {
					url = "http://www.learning.example/tm/device/subject!microcourse.do";
				} else {
					url = "http://www.learning.example/tm/device/subject.do";
				}

				// Each category has its own file, so switching back to a category offline still
				// finds its last download.
				subjectJson = MyApplication.getUserJsonDir() + "/" + categoryID
						+ "_subject.json";
				if (netWorkUtil.isNetworkAvailable()) {
					parentActivity.dialog_loading.show();
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", user_id);
					params.addBodyParameter("category_id", categoryID + "");

					netWorkUtil.getHttp().download(HttpMethod.POST, url,
							subjectJson, params, false,
							new RequestCallBack<File>() {

								@Override
								public void onSuccess(
										ResponseInfo<File> responseInfo) {
									if (parentActivity.dialog_loading != null
											&& parentActivity.dialog_loading
													.isShowing()) {
										parentActivity.dialog_loading.dismiss();
									}
									refreshView();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

									if (parentActivity.dialog_loading != null
											&& parentActivity.dialog_loading
													.isShowing()) {
										parentActivity.dialog_loading.dismiss();
									}
									refreshView();
								}
							});
				} else {
					refreshView();
				}

			}

		});

	}

	/**
	 * Bad JSON, or a status other than 1, shows an empty grid and resets the year row;
	 * mSubjectList keeps its earlier contents in those cases.
	 */
	public void refreshView() {

		String json = FileUtil.ReadTxtFile(subjectJson);
		Gson gson = new Gson();

		if (!FileUtil.isJson(json)) {
			mSubjects = new ArrayList<Subject>();
			subjectListAdapter.notifyDataSetChanged();
			getDate();
			subjectListAdapter.refresh(mSubjects);
		} else {

			final SubjectBean mBean = gson.fromJson(json, SubjectBean.class);
			if (mBean.getStatus() == 1) {

				// After a good parse, the year row, tvSort and tvCharge are all reset, so a new
				// category always opens on all years and all types.
				mSubjectList = mBean.getSubject();
				getDate();
				tvSort = AllYear;
				tvCharge = "全部";
				// If micro-course was checked, this fires the group listener, which reruns the
				// "全部" filter. The list is then started again here, so no subject is added twice.
				tv_All.setChecked(true);
				mSubjects = new ArrayList<Subject>();
				subjectListAdapter.notifyDataSetChanged();

				for (int k = 0; k < mSubjectList.size(); k++) {
					String create_time = mSubjectList.get(k)
							.getCreate_time();

					// tvSort was just set to AllYear, so this test passes for every subject and
					// the full list is shown.
					if (create_time.startsWith(tvYear)
							|| tvSort.startsWith(AllYear)) {
						mSubjects.add(mSubjectList.get(k));
					}
				}
				subjectListAdapter.refresh(mSubjects);

			} else { // 返回的状态码不为1
				mSubjects = new ArrayList<Subject>();
				subjectListAdapter.notifyDataSetChanged();
				getDate();
				subjectListAdapter.refresh(mSubjects);
			}

		}
	}

	/**
	 * The floating title shows once the scroll offset reaches the category grid's height plus
	 * ll_temp's; for example, heights of 300 and 60 show it from y = 360. It reads mCategorys at
	 * indexCheck, so categories must be loaded by then.
	 */
	@Override
	public void ScrollChanged(int x, int y) { // 悬浮框的监听

		if (y >= (gvCategory.getHeight()) + ll_temp.getHeight()) {

			tv_suspension.setVisibility(View.VISIBLE);
			tv_suspension.setText(mCategorys.get(indexCheck).getName() + "-"
					+ tvSort);

		} else {
			tv_suspension.setVisibility(View.GONE);
		}
	}

	/**
	 * The search icon opens SerachActivity; tapping the floating title jumps the scroll view back
	 * to the top.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			Intent intent = new Intent();
			intent = new Intent(getActivity(), SerachActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_suspension:
			myScroll.setScrollY(0);
			break;

		}
	}
}
