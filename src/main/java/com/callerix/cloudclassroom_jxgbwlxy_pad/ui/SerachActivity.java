/*
 * Lets the user search courses by keyword and open one from the results. Submitting a non-empty
 * query while online posts the user id and keyword to the server and saves the reply as a JSON
 * file in the user's JSON folder. On success the file is read back, parsed into a CourseBean, and
 * its courses replace the adapter's list. Tapping a row opens CourseDetailActivity for that
 * course. The cancel label and the back key both hide the keyboard and finish the screen. ctx,
 * context, imm, netWorkUtil, dialog_loading and user_id come from BaseActivity.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.CourseListAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.CourseBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class SerachActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private SearchView searchView;
	/**
	 * Null until the first successful search; each successful search replaces it with the parsed
	 * course list.
	 */
	private List<Course> courseList;
	private CourseListAdapter courseListAdapter;
	private TextView tv_cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serach);
		
		findView();
		
		// The adapter is built before any search, while courseList is still null; results reach it
		// later through setList.
		courseListAdapter = new CourseListAdapter(context, courseList,10);
		listView.setAdapter(courseListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position indexes the adapter's current list, so a tap always refers to the
				// latest search results.
				Course item= (Course) courseListAdapter.getItem(position);
				Intent intent = new Intent(ctx,CourseDetailActivity.class);
				intent.putExtra("course_id", item.getId());
				// The course id and homeAndSearch = 1 are passed as extras for
				// CourseDetailActivity to read.
				intent.putExtra("homeAndSearch", 1);
				ctx.startActivity(intent);
			}
		});

		// Keeps the field expanded, so the user can type at once without tapping an icon first.
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			//提交事件
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty submit only clears the text filter and sends no request; with no
				// network nothing is fetched and the previous results stay.
				if (TextUtils.isEmpty(query)) {
					listView.clearTextFilter();
				} else {
					if(netWorkUtil.isNetworkAvailable())
					downLoadCourseData(user_id, "4", query);
				}
				listView.setSelection(0);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				// Returning true marks the submit as handled here.
				return true;
			}
			// 搜索框变化时的事件
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves text changes to the SearchView's default handling, so no
				// search runs while typing.
				return false;
			}
		});
	}
	/**
	 * 初始化控件
	 */
	public void findView(){
		TextView title = ((TextView) findViewById(R.id.tv_bar_name));
		title.setText(R.string.coursetitle);
		
		tv_cancel=(TextView) findViewById(R.id.tv_cancel);
		listView=(ListView) findViewById(R.id.listView2);
		searchView = (SearchView) findViewById(R.id.search);
		tv_cancel.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only tv_cancel registers this listener; after any click the query is cleared without
		// being submitted.
		switch (v.getId()) {
		case R.id.tv_cancel:
			searchView.setFocusable(false);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			//退出搜索界面
			finish();
			break;
		}
		//清除搜索框中的文字
		searchView.setQuery("", false);
	}

	/**
	 * 搜索时的方法
	 * @param user_id 学生唯一标识
	 * @param action_id 操作id
	 * @param keyword  关键字
	 */
	public void downLoadCourseData(String user_id,String action_id,String keyword){
		// Collapses the search field before loading so it drops focus while the dialog is shown.
		searchView.setFocusable(false);
	    searchView.setIconified(true);
		//json的缓存文件地址：
		final String courseJson = MyApplication.getUserJsonDir()+ "/reuire_mcourse.json";
		String url="http://www.elearning.example/tm/device/search.do";
		//添加请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
	    params.addBodyParameter("keyword", keyword);

		// Shown here and dismissed in both callbacks, so it never stays up after a request ends.
		dialog_loading.show();
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						url,
						courseJson,
						params,
						false,
						true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// Reads the saved file rather than the response object. If the
								// file is not JSON, or the status is not 1, the list keeps its
								// previous results.
								String json = FileUtil.ReadTxtFile(courseJson);
								if (FileUtil.isJson(json)) {
									Gson gson = new Gson();     
									CourseBean mBean = gson.fromJson(json,CourseBean.class);
									if (mBean.getStatus() == 1) {
										courseList = mBean.getCourse();
										courseListAdapter.setList(courseList);
									}
								}
								// Runs whether or not parsing succeeded.
								dialog_loading.dismiss();
								imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A failed request leaves the current list as it was.
								dialog_loading.dismiss();
								imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
							}
						});
	}
	
	/**
	 * 点击回退键
	 */
	@Override
	public void onBackPressed() {
		// Same steps as the cancel label: collapse, hide the keyboard, finish. super.onBackPressed
		// is never called.
		searchView.setFocusable(false);
	    searchView.setIconified(true);
	    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		finish();
	}
}
