/*
 * Shows the teaching resources for the item whose uuid arrives in the intent bundle "bun". When
 * online, it posts that uuid to the resource endpoint and saves the reply as <uuid>_resource.json.
 * Parse.getResource then loads that file into the database through dbHelper, and the list is
 * refilled from dbHelper. When offline, or when the download fails, the list is filled straight
 * from the database. The radio group switches between the online and offline (download) views. The
 * isonLine flag is passed to both dbHelper.getResource and adapter.setData, and only the offline
 * view shows the storage bar filled by getFreeSpace.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.DownLoadCourseAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Resource;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeachResActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These fields are filled by ViewUtils.inject in onCreate, so any use before that call sees
	 * null.
	 */
	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;
	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.rg_study)
	RadioGroup rg_study;
	@ViewInject(R.id.online)
	RadioButton rb_online;
	@ViewInject(R.id.offline)
	RadioButton rb_offline;
	@ViewInject(R.id.tv_title)
	TextView tView;
	
	private String uu_id;
	// json数据保存地址
	private String jsonPath;
	private String path;
	/**
	 * Starts empty so the adapter can be built before any data arrives; it is reassigned on every
	 * refresh.
	 */
	private List<Resource> resList = new ArrayList<Resource>();
	private DownLoadCourseAdapter adapter;

	private boolean isonLine=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach_res);
		ViewUtils.inject(this);
		tView.setText(R.string.teachsource);
		// The launching intent must carry a bundle under "bun" that holds "uuid". If the bundle is
		// missing, getBundleExtra returns null and the next line throws.
		Bundle bun=getIntent().getBundleExtra("bun");
		uu_id=bun.getString("uuid");
		// One cache file per uuid, so different items do not overwrite each other's data.
		jsonPath=MyApplication.getUserJsonDir()+ "/"+uu_id+"_resource.json";//json的缓存
		iv_back.setOnClickListener(this);
		// Assigned before the download starts because the success callback uses it.
		parse = new Parse(this);
		adapter = new DownLoadCourseAdapter(this, resList);
		mListView.setAdapter(adapter);
		//在线/离线切换监听
		rg_study.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.online:
					isonLine=true;
					download_bottom.setVisibility(View.GONE);
					rb_online.setTextAppearance(TeachResActivity.this, R.style.RadioButtonCheck);
					// Each switch queries the database again with the new flag, instead of
					// filtering the list already on screen.
					resList = dbHelper.getResource(uu_id, isonLine);
					adapter.setData(resList, isonLine);
					break;
				case R.id.offline://下载
					isonLine=false;
					download_bottom.setVisibility(View.VISIBLE);
					// Storage figures are refreshed every time the offline tab is chosen.
					getFreeSpace();
					resList = dbHelper.getResource(uu_id, isonLine);
					adapter.setData(resList, isonLine);
					break;
				default:
					break;
				}
			}
		});
		// 解析json，插入数据库，显示数据
        if (netWorkUtil.isNetworkAvailable()) {
        	dialog_loading.show();
			DownLoad(uu_id);	
		}else{
			resList = dbHelper.getResource(uu_id, isonLine);
			adapter.setData(resList, isonLine);
		}
	}
	
	/**
	 * 下载json
	 * @param relation_id
	 */
	private void DownLoad(String relation_id) {
	    RequestParams params = new RequestParams();
	    // Sends the activity's uu_id field as relation_id.
	    params.addBodyParameter("relation_id", uu_id);
        netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"http://www.elearning.example/tm/device/resource.do",
						jsonPath,
						params,
						false,
						new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog_loading.dismiss();
								 // Parses into the database before reading it back; reversing
								 // these steps would show the rows from before the download.
								 parse.getResource(jsonPath, uu_id,dbHelper);
								  resList = dbHelper.getResource(uu_id, isonLine);
									adapter.setData(resList, isonLine);
							}

							@Override
							public void onFailure(HttpException error,String msg) {
								dialog_loading.dismiss();
								// On failure it falls back to rows already in the database and
								// sets the adapter on the list again.
								resList = dbHelper.getResource(uu_id, isonLine);
								adapter.setData(resList, isonLine);
				                mListView.setAdapter(adapter);
							}
						});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	/**
	 * 获取sdcard空间
	 */
	public void getFreeSpace() {
		// 获得外部存储的总体状况
		File path = Environment.getExternalStorageDirectory();
		// StatFs reports counts in blocks; byte sizes below are block count times block size.
		StatFs statFs = new StatFs(path.getPath());// 获取磁盘状态值，其中包含着磁盘容量、使用磁盘容量、剩余磁盘容量
		// The int results are widened to long before multiplying, so totals above 2 GB do not
		// overflow.
		long blockSize = statFs.getBlockSize();// 获取每个磁盘存取单位的字节大小
		// 获得磁盘的磁盘块数
		long totalblocks = statFs.getBlockCount();
		// 获得剩余可用的磁盘块数
		long availaBlocks = statFs.getAvailableBlocks();
		// 获得整个磁盘的容量
		long totalSize = blockSize * totalblocks;
		// 获得剩余可用的磁盘容量
		long availSize = availaBlocks * blockSize;
		// 获取下载文件夹的大小
		long fileSize = FileUtil.getFileSize();

		// 将容量转化为可阅读的字符串
		String avail = Formatter.formatFileSize(context, availSize);
		String routine = Formatter.formatFileSize(context, fileSize);
		String totalUsed = Formatter.formatFileSize(context, totalSize
				- fileSize - availSize);

		// Shows the size of the download folder and the free space, each formatted by Formatter
		// into units such as MB or GB.
		String text = "已下载:" + routine + "/" + "可用:" + avail;
		pb_tv.setText(text);

		// Percent of the disk in use, computed as (total - available) * 100 / total. Multiplying
		// before dividing keeps integer precision: 32,000,000,000 total and 8,000,000,000
		// available gives 24,000,000,000 * 100 / 32,000,000,000 = 75.
		long percent = ((totalSize - availSize) * 100) / totalSize;

		pb_size.setMax(100);
		// The bar runs from 0 to 100, so the percent maps straight onto it.
		pb_size.setProgress(new Long(percent).intValue());
	}
}
