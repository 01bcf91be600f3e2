/*
 * Home screen that shows course and online-user counts, pops up a list of notices, and routes menu
 * taps to other screens. onStart either fetches fresh counts and notices over the network or shows
 * the counts last cached in the shared preferences sp. getStat caches each good server answer so
 * that offline starts, failed requests and non-JSON replies reuse it. Notices are written into
 * dbHelper by the parser and then read back from the database before the popup is built. Leaving
 * the screen with back also stops the network service and cancels any downloads that are still
 * running.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.home;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.HttpUrls;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.adapter.NoticeInfoAdapter;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.NoticeInfo;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.StatBean;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.BaseActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.LocalWebActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.MainActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

public class MainCategoryActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Screen width in pixels, read once in onCreate and used only to size the top image.
	 */
	private int width;
	/**
	 * Height of the top image, kept at the 1280:250 ratio of the width.
	 */
	private int height;
	/**
	 * Overwritten each time ppw_notice runs; show reads whatever this field holds when its posted
	 * task runs.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout rl_main;
	private RelativeLayout rl_top;
	private TextView tv_nums;
	private boolean isShow;
	private int tvheight;
	/**
	 * Shown when nothing is cached yet and no fresh value has arrived.
	 */
	private String courseCount="0";
	private String onlineCount="1";
	
	/**
	 * findView must run after width and height are set, because it sizes the top image from them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_category);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// Integer arithmetic, multiplied before dividing: a width of 1280 gives 250, and a width
		// of 1920 gives 1920*250/1280 = 375.
		height = width*250/1280;
		findView();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so counts and notices are fetched again each
		// time, and the notice popup can show again.
		if (netWorkUtil.isNetworkAvailable()) {
			getStat();
			getInfo();
		} else {
			// "no" marks a key that was never stored, so the defaults "0" and "1" survive until a
			// real value has been cached.
			String spcourseCount=sp.getString("courseCount", "no");
			String sponlineCount=sp.getString("onlineCount", "no");
			if(!spcourseCount.equals("no")){
				courseCount=spcourseCount;				
			}
			if(!sponlineCount.equals("no")){
				onlineCount=sponlineCount;				
			}
			tv_nums.setText(String.format(getResources().getString(R.string.main_category_stat), courseCount,onlineCount));
		}
	}
		 
	/**
	 * 获取课程数与在线人数
	 */
	private void getStat() {
		// Each branch of the callback below dismisses this dialog, on both success and failure.
		dialog_loading.show();
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.academy.example/tm/device/stat.do", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog_loading.dismiss();
						String result = responseInfo.result;
						Gson gson = new Gson();
						// A null or non-JSON body is handled like a network failure: the cached
						// counts are shown instead.
						if (result == null || !FileUtil.isJson(result)) {
							String spcourseCount=sp.getString("courseCount", "no");
							String sponlineCount=sp.getString("onlineCount", "no");
							if(!spcourseCount.equals("no")){
								courseCount=spcourseCount;				
							}
							if(!sponlineCount.equals("no")){
								onlineCount=sponlineCount;				
							}
							tv_nums.setText(String.format(getResources().getString(R.string.main_category_stat), courseCount,onlineCount));
						} else {
							// The parsed counts are saved to sp before display, so a later offline
							// start shows these numbers.
							StatBean statBean = gson.fromJson(result, StatBean.class);
							courseCount = statBean.getCourseCount();
							onlineCount = statBean.getOnlineCount();
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("courseCount", courseCount);
							edit.putString("onlineCount", onlineCount);
							edit.commit();
							tv_nums.setText(String.format(getResources().getString(R.string.main_category_stat), courseCount,onlineCount));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						String spcourseCount=sp.getString("courseCount", "no");
						String sponlineCount=sp.getString("onlineCount", "no");
						if(!spcourseCount.equals("no")){
							courseCount=spcourseCount;				
						}
						if(!sponlineCount.equals("no")){
							onlineCount=sponlineCount;				
						}
						tv_nums.setText(String.format(getResources().getString(R.string.main_category_stat), courseCount,onlineCount));
					}
				});
	}

	private void findView() {
		ImageView iv_bg = (ImageView) findViewById(R.id.iv_top);
		rl_main = (RelativeLayout) findViewById(R.id.rl_main);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		
		// The top image uses FrameLayout params, so its parent in the layout must be a
		// FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		iv_bg.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Every target gets the menu label as the "name" extra; PDF2Activity also uses that label
		// to choose which preference key stores its last downloaded file name.
		switch (v.getId()) {
		case R.id.tv_sign_out:
			loginOut();
			break;
		case R.id.tv_ydxx:
			intent.setClass(MainCategoryActivity.this, MainActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_ydxx));
			startActivity(intent);
			break;
		case R.id.tv_zxdt:
			intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_zxdt));
			startActivity(intent);
			break;
		case R.id.tv_gszq:
			intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_gszq));
			startActivity(intent);
			break;
		case R.id.tv_bbs:
			intent.setClass(MainCategoryActivity.this, DiscussActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_bbs));
			startActivity(intent);
			break;
		case R.id.tv_tzgg:
			intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_tzgg));
			startActivity(intent);
			break;
		case R.id.tv_zcwj:
			intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_zcwj));
			startActivity(intent);
			break;
		case R.id.tv_xxph:
			intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
			intent.putExtra("name", getResources().getString(R.string.item_xxph));
			startActivity(intent);
			break;
		case R.id.tv_bzzx:
			intent.setClass(MainCategoryActivity.this, PDF2Activity.class);
			intent.putExtra("name", getResources().getString(R.string.item_bzzx));
			// For bzzx, "path" points to a service that returns JSON naming the PDF, not to the
			// PDF itself; see PDF2Activity.download.
			intent.putExtra("path", HttpUrls.URL_PDF + "bzzx");
			startActivity(intent);
			break;
		case R.id.tv_gywm:
			openStudyChina();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Deletes only the direct children of the directory; a subdirectory that still has files in it
	 * will not be removed by File.delete.
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	
	private void openStudyChina(){
		// If the external package is present, its start-up activity is launched in a new, cleared
		// task; otherwise the user is asked whether to download an installer.
		boolean appInstall = UIs.isAppInstall( this, "com.gov.captain" );
		if(appInstall){
			ComponentName com = new ComponentName("com.gov.captain",
					"com.gov.captain.StartUpActivity");
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setComponent(com);
			startActivity(intent);
		}else{
			new AlertDialog.Builder(ctx)
			.setMessage("请安装学习中国软件")
			.setCancelable(false)
			.setPositiveButton("安装",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int id) {
							// Opens the installer link with ACTION_VIEW, so the browser or
							// download handler on the device fetches it.
							Uri uri = Uri.parse("http://downloads.example/upload/software/new/Captain.apk");
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					})
			.setNegativeButton("暂不安装",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					}).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen first; the cleanup below still runs in the same
		// call.
		super.onBackPressed();
		Intent intent = new Intent(this, NetworkStateService.class);
		stopService(intent);
		// Only courses that have a live handler in DownloadCourseManager.downloadHandlers are
		// cancelled and have their database rows removed; rows without a handler are kept.
		boolean downLoading = dbHelper.isDownLoading();
		if (downLoading) {
			List<Download_Course> mlist = dbHelper.getINTODownloadCourse();
			for (int i = 0; i < mlist.size(); i++) {
				String course_sco_id = mlist.get(i).getCourse_sco_id();
				HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers.get(course_sco_id);
				if (httpHandler != null) {
					httpHandler.cancel();
					dbHelper.deleteCourseItem(course_sco_id);
				}
			}
		}
	}
	
	private void getInfo() {
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.GET, "http://www.academy.example/tm/device/info!pop.do", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The parser stores the notices in dbHelper, and the popup list is then
						// read back from the database rather than from the response.
						if (result != null && !TextUtils.isEmpty(result)) { 
							parse.parseNoticeinfo(result, dbHelper);
							List<NoticeInfo> list = dbHelper.getNoticeInfo();
							if (list != null && list.size() > 0) {
								ppw_notice(list);
							}
						}
					}
					// A failed notice request is ignored: no popup and no message.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	private void ppw_notice(final List<NoticeInfo> list) {
		View popupWindowView = getLayoutInflater().inflate(R.layout.popup_notice, null);
		// Sized to a third of the app width and half of its height, e.g. 1280x800 gives 426x400.
		// The final true makes the popup focusable.
		popupWindow = new PopupWindow(popupWindowView,
				MyApplication.getWidth() * 1 / 3, MyApplication.getHeight() * 1 / 2, true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.getContentView().setFocusable(true);
		popupWindow.getContentView().setFocusableInTouchMode(true);

		ListView mListView = (ListView) popupWindowView.findViewById(R.id.mListview);

		NoticeInfoAdapter noticeAdapter = new NoticeInfoAdapter(this, list);
		mListView.setAdapter(noticeAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Marks the tapped notice as read by its id, then passes the same id to
				// LocalWebActivity so it can show that notice.
				popupWindow.dismiss();
				int id = list.get(position).getId();
				dbHelper.updateInfoIsRead(id);
				Intent intent = new Intent();
				intent.setClass(MainCategoryActivity.this, LocalWebActivity.class);
				intent.putExtra("name", getResources().getString(R.string.item_notice));
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		show();
	}

	public void show() {
		// Posting to rl_main delays showAtLocation until the view can be used as an anchor. The
		// isFinishing check stops the popup from being shown on a screen that is closing.
		rl_main.post(new Runnable() {
			@Override
			public void run() {
				if (popupWindow != null && !MainCategoryActivity.this.isFinishing()) {
					popupWindow.showAtLocation(rl_main, Gravity.CENTER, 0, 0); }
			}
		});
	}
}
