/*
 * Gives fragments shared context, helpers, screen size and the logged-in user's fields, all filled
 * in onAttach. onAttach decrypts the stored user info into MyApplication.MUserLogin and copies its
 * fields into public members. If the network is up, it also starts the next waiting course
 * download when none is running. onStart asks the host BaseActivity to check login status. The
 * file also has a decrypt helper and a static check for whether the app process is in the
 * background.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.db.MyDbHelper;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseManager;
import com.callerix.cloudclassroom_jxgbwlxy_pad.download.DownloadCourseService;
import com.callerix.cloudclassroom_jxgbwlxy_pad.ui.BaseActivity;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.BitmapHelp;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Encrypt;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.NetWorkUtil;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.Parse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class BaseFragment extends Fragment {

	/**
	 * context and ctx both refer to the attached activity; appContext holds its application
	 * context.
	 */
	public Context context;
	public Context appContext;
	public Activity ctx;
	public FragmentManager mFragmentManager;
	public LayoutInflater mInflater;
	public int mWidth;
	public int mHeight;
	public MyApplication app;
	public Parse parse;
	public SharedPreferences sp;
	public MyDbHelper dbHelper;
	/**
	 * Set only by getdata; they stay null when no user info is stored or when decrypting or
	 * parsing throws before they are reached.
	 */
	public String system_uuid;
	public String user_id;
	public String uuid;
	public String status;
	public String realname;
	public String avatar;
	public String is_class_teacher;
	public String clientid;
	public DbUtils dbUtil;
	public BitmapUtils bitmapUtils;
	public NetWorkUtil netWorkUtil;
	public DownloadCourseManager downloadManager;

	/**
	 * Fragment---->当Fragment与Activity建立关联时调用
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		ctx = activity;
		appContext = activity.getApplicationContext();
		app = (MyApplication) activity.getApplication();
		mWidth = MyApplication.getWidth();
		mHeight = MyApplication.getHeight();
		mInflater = activity.getLayoutInflater();
		netWorkUtil = NetWorkUtil.getInstance(context);
		dbHelper = MyDbHelper.getInstance(context);

		// dbUtil is left null when no helper instance is returned.
		if (dbHelper != null)
			dbUtil = dbHelper.getDbUtils();
		bitmapUtils = BitmapHelp.getBitmapUtils(context);

		sp = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		// "no" stays as user_id unless getdata replaces it with the decrypted login's user id.
		user_id = sp.getString("user_id", "no");
		getdata();

		parse = new Parse(ctx);
		downloadManager = DownloadCourseService.getDownloadManager(ctx);
		// A new download is started only when none is currently downloading and at least one is
		// waiting, so attaching more fragments does not start a second one.
		if (netWorkUtil.isNetworkAvailable()) {
			boolean isWait = dbHelper.isWaitDownload();
			boolean isdown = dbHelper.getDownloadingCourseCount() > 0;
			if (!isdown && isWait) {
				downloadManager.onNewDownLoad();
			}
		}

	}

	public void onAttachFragment(Fragment childFragment) {
	}

	@Override
	public void onStart() {
		super.onStart();
		isLoginStatus();
	}

	/**
	 * Delegates only when the host is a BaseActivity that is not finishing.
	 */
	public void isLoginStatus() {
		if (getActivity() instanceof BaseActivity
				&& !getActivity().isFinishing()) {
			BaseActivity acti = (BaseActivity) getActivity();
			acti.isLoginStatus();
		}
	}

	private void getdata() {
		// An empty stored string skips everything, leaving the fields unset.
		String decrypt = Encrypt.getUserInfo(context);
		if (!TextUtils.isEmpty(decrypt)) {
			try {
				decrypt = Encrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", decrypt);
				Gson gson = new Gson();
				// Stored in the static MyApplication.MUserLogin, so other code reading it sees
				// this login.
				MyApplication.MUserLogin = gson.fromJson(decrypt, Login.class);
				system_uuid = MyApplication.MUserLogin.getSystem_uuid();
				// The id and status are numbers turned into strings by concatenation with "".
				user_id = MyApplication.MUserLogin.getUser().getId() + "";
				uuid = MyApplication.MUserLogin.getUser().getUuid();
				status = MyApplication.MUserLogin.getUser().getStatus() + "";
				realname = MyApplication.MUserLogin.getUser().getRealname();
				avatar = MyApplication.MUserLogin.getUser().getAvatar();
				is_class_teacher = MyApplication.MUserLogin
						.getIs_class_teacher();
				clientid = MyApplication.MUserLogin.getUser().getClientid();

			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * 解密
	 * 
	 * @param chares
	 */
	public String decode(String chares) {
		// Returns null when decryption throws, so callers must handle a null result.
		String characters = null;
		try {
			characters = Encrypt.decrypt("ENCRYPTION_KEY_PLACEHOLDER", chares);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return characters;
	}

	// 判读是否在后台
	public static boolean isBackground(Context context) {
		// Finds the first running process named after this package. IMPORTANCE_BACKGROUND returns
		// true, and any other importance returns false. If no process matches, it also returns
		// false.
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
}
