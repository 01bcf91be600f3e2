/*
 * Shows teachers split across three tabs in a grid, each tab backed by its own list, and opens a
 * course list for the teacher that is tapped. When the network is available it downloads the
 * teacher JSON into a cache file. Whether that download succeeds or fails, getFileJson then parses
 * that file. Offline it parses whatever is already cached. getFileJson sorts teachers into the
 * three lists by type, and onClick swaps the highlighted tab and the list the adapter shows.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.RecommendTeacherAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Teacher;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.TeacherMore;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 授课教师
 * 
 */
public class TeacherMoreActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout layout01, layout02, layout03;
	private TextView tv_nosocomial, tv_lobby, tv_abroad;
	private GridView gridView;
	private RecommendTeacherAdapter adapter;
	/**
	 * Filled only by getFileJson and passed to the adapter through setList, so the grid shows
	 * whichever list was last set.
	 */
	private List<Teacher> nosocomial_list, lobby_list, abroad_list;
	private View line01, line02, line03;
	/**
	 * One path is both the download target and the parse source, so a failed download still leaves
	 * an earlier cached copy readable.
	 */
	private String jsonPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_more);
		jsonPath = MyApplication.getUserJsonDir() + "/teacher_more.json";
		nosocomial_list = new ArrayList<Teacher>();
		lobby_list = new ArrayList<Teacher>();
		abroad_list = new ArrayList<Teacher>();
		initView();
		// The adapter starts on the first list, which stays empty until getFileJson fills it.
		adapter = new RecommendTeacherAdapter(ctx, nosocomial_list, 2);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is resolved against the adapter's current list, so the same cell
				// gives a different teacher on each tab.
				Teacher teacher = (Teacher) adapter.getItem(arg2);
				Intent Intent = new Intent(ctx, CourseListActivity.class);
				// The extras carry the tapped teacher's id and name, plus a fixed type value and a
				// fixed screen title.
				Intent.putExtra("type", 11);
				Intent.putExtra("teacher_id", teacher.getId());
				Intent.putExtra("teacher_name", teacher.getTeacher_name());
				Intent.putExtra("name", "课程列表");
				startActivity(Intent);
			}
		});
		// The first tab starts selected, with the same styles and underline as the retiveLayout01
		// case in onClick.
		tv_nosocomial.setTextAppearance(ctx, R.style.VariableCheck_date);
		tv_lobby.setTextAppearance(ctx, R.style.Variable_date_black);
		tv_abroad.setTextAppearance(ctx, R.style.Variable_date_black);
		line01.setVisibility(View.VISIBLE);
		line02.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);

		// The loading dialog shown here is dismissed in both download callbacks before parsing.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			download();
		} else {
			getFileJson();
			UIs.showToast_bottom(ctx, R.string.network_not_available);
		}
	}

	public void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		layout01 = (RelativeLayout) findViewById(R.id.retiveLayout01);
		layout02 = (RelativeLayout) findViewById(R.id.retiveLayout02);
		layout03 = (RelativeLayout) findViewById(R.id.retiveLayout03);
		line01 = findViewById(R.id.line01);
		line02 = findViewById(R.id.line02);
		line03 = findViewById(R.id.line03);
		tv_nosocomial = (TextView) findViewById(R.id.tv_nosocomial);
		tv_lobby = (TextView) findViewById(R.id.tv_lobby);
		tv_abroad = (TextView) findViewById(R.id.tv_abroad);

		gridView = (GridView) findViewById(R.id.gview);

		layout01.setOnClickListener(this);
		layout02.setOnClickListener(this);
		layout03.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	/**
	 * Both callbacks do the same thing, so the lists are always built from the file on disk, never
	 * from the response object.
	 */
	public void download() {
		netWorkUtil
				.getHttp()
				.download("http://www.classroom.example/tm/device/teacher.do", jsonPath,
						new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								getFileJson();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog_loading.dismiss();
								getFileJson();
							}
						});
	}

	/**
	 * Shows the error toast when the file content fails FileUtil.isJson or when Gson yields null.
	 * A parsed object whose status is not 1 adds nothing to the lists, shows no toast, and still
	 * resets the grid to the first list.
	 */
	public void getFileJson() {
		String result = FileUtil.ReadTxtFile(jsonPath);
		if (FileUtil.isJson(result)) {
			Gson gson = new Gson();
			TeacherMore rec = gson.fromJson(result, TeacherMore.class);
			if (rec != null) {
				if (rec.getStatus() == 1) {
					List<Teacher> teacher = rec.getTeacher();
					// Each teacher type is compared with the three localized strings. For example,
					// a type equal to the R.string.lobby text goes to lobby_list, and a type
					// matching none of the three is dropped.
					for (int i = 0; i < teacher.size(); i++) {
						String teacherLev = teacher.get(i).getTeacher_type();
						Teacher mTeacher = teacher.get(i);
						if (teacherLev.equals(getResources().getString(
								R.string.nosocomial))) {
							nosocomial_list.add(mTeacher);
						} else if (teacherLev.equals(getResources().getString(
								R.string.lobby))) {
							lobby_list.add(mTeacher);
						} else if (teacherLev.equals(ctx.getResources()
								.getString(R.string.abroad))) {
							abroad_list.add(mTeacher);
						}
					}
				}
				// After parsing, the grid always shows the first list.
				adapter.setList(nosocomial_list);
			} else {
				UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
			}

		} else {
			UIs.showToast(ctx, R.string.getdata_err, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case shows only its own underline, gives its label the checked style and the
		// other two the black style, then points the adapter at that tab's list.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.retiveLayout01:
			line01.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_nosocomial.setTextAppearance(ctx, R.style.VariableCheck_date);
			tv_lobby.setTextAppearance(ctx, R.style.Variable_date_black);
			tv_abroad.setTextAppearance(ctx, R.style.Variable_date_black);
			adapter.setList(nosocomial_list);
			break;

		case R.id.retiveLayout02:
			line02.setVisibility(View.VISIBLE);
			line01.setVisibility(View.GONE);
			line03.setVisibility(View.GONE);
			tv_lobby.setTextAppearance(ctx, R.style.VariableCheck_date);
			tv_nosocomial.setTextAppearance(ctx, R.style.Variable_date_black);
			tv_abroad.setTextAppearance(ctx, R.style.Variable_date_black);
			adapter.setList(lobby_list);
			break;

		case R.id.retiveLayout03:
			line03.setVisibility(View.VISIBLE);
			line02.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
			tv_abroad.setTextAppearance(ctx, R.style.VariableCheck_date);
			tv_nosocomial.setTextAppearance(ctx, R.style.Variable_date_black);
			tv_lobby.setTextAppearance(ctx, R.style.Variable_date_black);
			adapter.setList(abroad_list);
			break;

		default:
			break;
		}
	}
}
