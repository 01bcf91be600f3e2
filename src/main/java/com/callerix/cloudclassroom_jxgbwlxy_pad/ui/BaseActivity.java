/*
 * Provides the shared setup behind the app's activities. onCreate stores context references,
 * system services, singletons (network, database, bitmap cache, download manager), a reusable
 * loading dialog and the cached login, and registers the activity with AppManager. Every onStart
 * reloads the stored login and, on one network state, resumes queued course downloads. When no
 * course screen is in front, it also uploads unsynced learning records and runs a silent update
 * check, then asks the server whether the session is still valid. Updates flow through setVersion,
 * showDialog, downFile and update, and update installs the package only when its signatures match
 * this app.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.R;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Download_Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Scorm_Sync;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.UserStatus;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.receiver.NetworkStateService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.AppManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.FileUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.UIs;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Activity 超类
 *
 */
public class BaseActivity extends FragmentActivity {
	/** Activity 上下文对象 */
	public Context context;
	/** FragmentActivity 上下文对象 */
	public Activity ctx;
	/** 全局应用上下文对象 */
	public Context appContext;
	/** 应用 Application */
	public MyApplication app;
	/** Activity 管理器 */
	public AppManager appManager;
	/** 输入法管理器 */
	public InputMethodManager imm;
	/** 网络异步请求器 封装了 XUtils*/
	public NetWorkUtil netWorkUtil;
	/** 屏幕宽度 */
	public int mWidth;
	/** 屏幕高度 */
	public int mHeight;
	/** xUtils 加载 bitmap 的工具类，用于处理图片缓存*/
	public BitmapUtils bitmapUtils;
	/**
	 * Layout inflater and support fragment manager, both taken from this activity in onCreate.
	 */
	public LayoutInflater mInflater;
	public FragmentManager mFragmentManager;
	/**
	 * The "config" preferences. onCreate reads user_id from them, and loginOut wipes them except
	 * for the saved username and password.
	 */
	public SharedPreferences sp;

	/** 用户标识 */
	public String user_id;
	/** 服务器标识 */
	public String system_uuid;
	/**系统客户码*/
	public String uuid;
	/**状态*/
	public String status;
	/**用户姓名*/
	public String realname;
	/**头像*/
	public String avatar;
	/**班主任*/
	public String is_class_teacher;
	/**终端id*/
	public String clientid;

	// 数据库
	public MyDbHelper dbHelper;
	/**
	 * Stays null when MyDbHelper.getInstance returns null, and saveCourse goes through this field.
	 */
	public DbUtils dbUtil;

	//dialog
	public Dialog dialog_loading;
	//解析json
	public Parse parse;
	/**
	 * Obtained in onCreate and fetched again in onStart before any queued download is resumed.
	 */
	public DownloadCourseManager downloadManager;

	/**
	 * Runs once per activity instance; every later field use by subclasses relies on this setup
	 * having completed in the else branch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ctx = this;
		appContext = getApplicationContext();

		// If any of the three references is null, the app restarts its launch activity with
		// CLEAR_TOP, and none of the fields below get set.
		if (context == null || ctx == null || appContext == null) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			/** 获取输入法管理器 */
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 获取 Activity 管理器
			appManager = AppManager.getAppManager();
			// 添加一个 Activity 到 管理器 中
			appManager.addActivity(this);
			// 应用 Application
			app = (MyApplication) getApplication();
			// 获取屏幕的宽和高
			mWidth = MyApplication.getWidth();
			mHeight = MyApplication.getHeight();
			// 获取布局加载器
			mInflater = getLayoutInflater();
			// 获取子片段管理器
			mFragmentManager = getSupportFragmentManager();
			sp = getSharedPreferences("config", Context.MODE_PRIVATE);
			// Defaults to "no" until isUserActivated, called a few lines later, replaces it with
			// the id from the stored login.
			user_id = sp.getString("user_id", "no");
			// 网络异步请求器 封装了 XUtils
			netWorkUtil = NetWorkUtil.getInstance(context);
			// 数据库
			dbHelper = MyDbHelper.getInstance(context);
			// dbUtil is assigned only when a helper exists; otherwise it stays null.
			if(dbHelper!=null)
				dbUtil = dbHelper.getDbUtils();

			bitmapUtils = BitmapHelp.getBitmapUtils(context);
			// Fills the user fields and MyApplication.MUserLogin from the encrypted stored login
			// before the parser, dialog and download manager are created.
			isUserActivated();
			parse= new Parse(ctx);
			//dialog
			dialog_loading = new Dialog(context, R.style.mydialog);
			dialog_loading.setContentView(R.layout.dialog_loading);
			dialog_loading.setCancelable(true);
			dialog_loading.setCanceledOnTouchOutside(false);
			if (dialog_loading.isShowing()) {
				dialog_loading.dismiss();
			}
			dialog_loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			dialog_loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});

			downloadManager=DownloadCourseService.getDownloadManager(ctx);
		}
		// FileUtil.deleteApp runs on every creation, whichever branch was taken above.
		FileUtil.deleteApp(this);

	}

	/**
	 * Runs each time the activity becomes visible, so the login reload, download resume, sync and
	 * session check repeat on every return.
	 */
	protected void onStart() {
		super.onStart();
		if (context == null || ctx == null || appContext == null) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			// Re-reads the stored login so the user fields reflect any change made while this
			// activity was stopped.
			isUserActivated();
			// Queued downloads resume only when NetWorkUtil.isMPNetwork() returns 1 and the
			// database reports courses waiting to download.
			if(netWorkUtil.isMPNetwork()==1){
				downloadManager=DownloadCourseService.getDownloadManager(ctx);
				boolean result=dbHelper.isWaitDownload();
				if(result){
					downloadManager.onNewDownLoad();
				}
			}
			// Foreground checks compare these class-name strings, so renaming or moving those
			// activities means updating these literals too.
			boolean IsCourseDetail = FileUtil.isForeground(this, "com.callerix.cloudclassroom_jxgbwlxy_pad.ui.CourseDetailActivity");
			boolean IsCourseStudy = FileUtil.isForeground(this, "com.callerix.cloudclassroom_jxgbwlxy_pad.ui.StudyActivity");
			boolean IsWebCourse= FileUtil.isForeground(this, "com.callerix.cloudclassroom_jxgbwlxy_pad.ui.WebVideoActivity");
			boolean IsDownloadCourse=FileUtil.isForeground(this,"com.callerix.cloudclassroom.ui.fragment.LearnCenterFragment");
			// Record sync and the silent version check are skipped while the app is in the
			// background or any of the four checked screens is in front.
			if (!BaseActivity.isBackground(this) && IsCourseDetail == false
					&& IsCourseStudy == false && IsWebCourse == false&&!IsDownloadCourse) {
					if (netWorkUtil.isNetworkAvailable()) {
						List<Scorm_Sync> unsyncedRecords = dbHelper.getScormSync();
						// The upload task starts only when at least one Scorm_Sync row is pending;
						// an empty list skips it.
						if (unsyncedRecords.size() > 0) {
							// 数据同步到服务器
							new syncLearningRecordTask().execute();
						}
					}
					// Type 0 is the silent check: it shows no loading dialog and no "latest
					// version" message, only an update prompt if the server offers one.
					setVersion(0);
		}
		}
		// The session check runs on every start, outside the null-reference branch above.
		isLoginStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		/** 结束，在Activity 管理器中 结束一个Activity */
		appManager.finishActivity(this);

	}

	/**
	 * Posts user_id to the status endpoint when a network is available; failures are ignored, so
	 * an unreachable server never logs the user out.
	 */
	public void isLoginStatus(){
		if(netWorkUtil.isNetworkAvailable()){
			RequestParams params=new RequestParams();
			params.addBodyParameter("user_id", user_id);
			netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST,"http://www.school.example/tm/device/user_status.do",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {

				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result=arg0.result;
					if(FileUtil.isJson(result)){
						Gson gson=new Gson();
						UserStatus userStatus=gson.fromJson(result, UserStatus.class);
						String statusString=userStatus.getStatus();
						String clientidString=userStatus.getClientid();
						String message=userStatus.getMessage();
						// A status of "0" shows the server's message, deletes the stored user info
						// and logs out.
						if(statusString.equals("0")){
							UIs.showToast(ctx, message, Toast.LENGTH_LONG);
							Encrypt.deleteUserInfo(ctx);
							loginOut();
						}else if(result.contains("clientid")){
							if(!TextUtils.isEmpty(clientid)){
								if(!clientidString.equals(clientid)){
									UIs.showToast_bottom(ctx, ctx.getResources().getString(R.string.login_status));
									Encrypt.deleteUserInfo(ctx);
									loginOut();
								}
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Ends the session: dismisses the loading dialog, wipes preferences except the credentials,
	 * stops active downloads and the network service, and returns to LoginActivity.
	 */
	public void loginOut(){
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		// The credentials are read before the preference files are deleted so they can be written
		// back afterwards.
		String sp_usrename = sp.getString("username", "no");
		String sp_password = sp.getString("password", "no");
		// Deletes every preference file under the app's data directory. The clear below also
		// empties the in-memory sp, so only username and password survive, or "no" if they were
		// absent.
		SetActivity.deleteFilesByDirectory(new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs"));

		SharedPreferences.Editor edit = sp.edit().clear();
		edit.putString("username", sp_usrename);
		edit.putString("password", sp_password);
		edit.commit();
		// Each in-progress course's handler is looked up by course_sco_id in the shared handler
		// map and cancelled, missing ones are skipped, and then the database marks the downloads
		// paused.
		boolean result=dbHelper.isDownLoading();
		if(result){
			List<Download_Course> mlist=dbHelper.getINTODownloadCourse();
			for(int i=0; i<mlist.size();i++){
				String course_sco_id=mlist.get(i).getCourse_sco_id();
				HttpHandler<File> handler=DownloadCourseManager.downloadHandlers.get(course_sco_id);
				if(handler!=null)
					handler.cancel();
			}
			dbHelper.PauseDownload();
		}
		Intent intentService = new Intent(this, NetworkStateService.class);
		stopService(intentService);
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Leaves the fields untouched when no user info is stored. If decryption or parsing throws,
	 * the error is printed, and fields assigned before the failure keep their new values.
	 */
	private void isUserActivated() {
		String info = Encrypt.getUserInfo(context);
		if( !TextUtils.isEmpty(info)){
			try {
				info = Encrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", info);
				MyApplication.MUserLogin = new Gson().fromJson(info, Login.class);
				system_uuid = MyApplication.MUserLogin.getSystem_uuid();
				// The numeric id and status are turned into strings by concatenation, and the id
				// is also copied into MyApplication.user_id for other code.
				user_id = MyApplication.MUserLogin.getUser().getId()+"";
				uuid=MyApplication.MUserLogin.getUser().getUuid();
				status=MyApplication.MUserLogin.getUser().getStatus()+"";
				realname=MyApplication.MUserLogin.getUser().getRealname();
				avatar=MyApplication.MUserLogin.getUser().getAvatar();
				is_class_teacher=MyApplication.MUserLogin.getIs_class_teacher();
				clientid=MyApplication.MUserLogin.getUser().getClientid();
				MyApplication.user_id=user_id;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Returns the decrypted text, or null when decryption throws.
	 */
	public String decode(String chares) {
		String characters = null;
		// 解密密钥
		try {
			characters = Encrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", chares);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return characters;
	}
	/**
	 * 判断当前程序是否在后台
	 */
	public static boolean isBackground(Context context) {
		// Uses the first running process whose name equals the package name. It returns true only
		// when that process's importance is IMPORTANCE_BACKGROUND, and false when no process
		// matches.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * setIntent makes later getIntent() calls return this newest intent instead of the one that
	 * created the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Type 1 is a user-requested check: it shows the loading dialog, reports "latest version" when
	 * there is no update and shows a toast when the request fails. Any other type stays silent
	 * except for an update prompt.
	 */
	public void setVersion(final int type) {
		if (type == 1) {
			TextView tv_msg = (TextView) dialog_loading
					.findViewById(R.id.tv_content);
			tv_msg.setText(R.string.detector_loading);
			dialog_loading.show();
		}
		RequestParams netParams = new RequestParams();
		netParams.addBodyParameter("version", FileUtil.getVersion());
		netParams.addBodyParameter("device", "4");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/version_check.do",
				netParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (type == 1) {
							dialog_loading.dismiss();
						}
						// A reply such as "1:Fixes" shows "Fixes", the text between the first and
						// second colon. A bare "1" shows the default is_update string, and any
						// other reply means no update.
						if (result.startsWith("1:")) {
							String[] split = result.split(":");
							showDialog(split[1], type);
						} else if (result.equals("1")) {
							showDialog(
									ctx.getResources().getString(R.string.is_update),
									type);
						} else {
							if (type == 1) {
								UIs.callDialogMsgPositiveButton(BaseActivity.this,
										R.string.version_is_lastest, null);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (type == 1) {
							dialog_loading.dismiss();
							UIs.showToast(ctx, R.string.dialog_connect_server_err,
									Toast.LENGTH_SHORT);
						}
					}
				});
	}

	/**
	 * Builds the prompt on the UI thread. It cannot be dismissed without a choice, "立即升级" starts
	 * downFile, and "取消" only closes the dialog.
	 */
	void showDialog(final String message, final int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("更新");
				builder.setMessage(message);
				builder.setCancelable(false);
				builder.setPositiveButton("立即升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								downFile(type);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});
	}

	/**
	 * Shows a non-cancelable horizontal progress dialog while the package downloads to
	 * MyApplication.rootFile + "/new.apk", the same path update reads.
	 */
	void downFile(final int type) {
		final ProgressDialog progressDialog = new ProgressDialog(ctx);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage(ctx.getString(R.string.loading));
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://www.school.example/tm/app/CloudClassRoom_Pad.apk",
				MyApplication.rootFile + "/new.apk", null,
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						progressDialog.cancel();
						update();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.cancel();
						UIs.showToast(ctx, R.string.download_err,
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onLoading(long count, long current,
										  boolean isUploading) {
						super.onLoading(count, current, isUploading);
						// The maximum is reset only when the reported total changes. For example,
						// count 5,000,000 with current 1,000,000 shows the bar at one fifth.
						if (progressDialog.getMax() != count) {
							progressDialog.setMax((int) count);
						}
						progressDialog.setProgress((int) current);
					}

				});
	}

	/**
	 * A downloaded file that fails the signature check is deleted with a download_err toast.
	 * Otherwise the system installer opens in a new task and this process is killed.
	 */
	void update() {
		File apkFile = new File(MyApplication.rootFile + "/new.apk");
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			UIs.showToast(ctx, R.string.download_err, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures or has a different
	 * package name. It returns true only when the installed and archive signature arrays are equal
	 * element by element, in the same order.
	 */
	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Changes courseware_type 6 to 1 in the caller's own list before saving every course. A
	 * DbException is printed and not passed back to the caller.
	 */
	public void saveCourse(List<Course> course){
		for(int i=0; i<course.size(); i++){
			if(course.get(i).getCourseware_type()==6)
				course.get(i).setCourseware_type(1);
		}
		try {
			dbUtil.saveAll(course);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 学习记录回传
	 *
	 */
	private class syncLearningRecordTask extends
			AsyncTask<String, Integer, String> {

		String studyRecord = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread, handing the database helper, uuid and user_id loaded by
		 * isUserActivated to NetWorkUtil.syncStudyRecord; it returns studyRecord.
		 */
		protected String doInBackground(String... string) {
			netWorkUtil.syncStudyRecord(dbHelper, uuid, user_id);
			return studyRecord;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
