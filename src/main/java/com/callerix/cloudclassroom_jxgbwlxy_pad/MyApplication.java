/*
 * Application subclass that, at process start, initialises the CrashHandler singleton, picks a
 * storage root and records display metrics. The root is external storage when it is mounted,
 * otherwise app-private files. Every directory getter builds a path under that root and creates
 * any missing folders on each call. Per-user paths depend on the user_id saved in the "config"
 * preferences, so they change once another id is saved. The static handlers, maps and course
 * fields are shared for the life of the process.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Course;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Login;
import com.callerix.cloudclassroom_jxgbwlxy_pad.bean.Title_Manifest;
import com.callerix.cloudclassroom_jxgbwlxy_pad.util.CrashHandler;
import com.callerix.cloudclassroom_jxgbwlxy_pad.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {

	public static int mark = 0;
	public static boolean IsGPRS = false;
	public static final String DIRNAME = "CloudClassRoom_jx_P";
	public static final String Delete_DIRNAME = "CloudClassRoom_P";
	public static final String DBNAME = "TrainingAssistant.db";
	public static File rootFile;
	public static File deleteFile;
	public static Login MUserLogin;
	public static Context context;
	public static MyApplication instance;
	public static DisplayMetrics metrics;
	public static String user_id;
	/**
	 * Title_Manifest lists: group holds a flat list, and child maps String keys to lists. The
	 * setters replace each one wholesale.
	 */
	private List<Title_Manifest> group = new ArrayList<Title_Manifest>();
	private HashMap<String, List<Title_Manifest>> child = new HashMap<String, List<Title_Manifest>>();
	public static Course mCourse;

	public static Course getmCourse() {
		return mCourse;
	}

	public static void setmCourse(Course mCourse) {
		MyApplication.mCourse = mCourse;
	}

	//添加弹出框
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	/**
	 * Returns the single LayoutParams object created with the application, so a change made by one
	 * caller is seen by the next.
	 */
	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}

	/**
	 * Held statically but set through an instance method. It stays null until setHandler is
	 * called, so callers of getHandler must allow for null.
	 */
	private static Handler handler = null;

	/**
	 * Two parallel sets of maps, the _r group and the plain group, each linking a String key to a
	 * progress bar, an image view and a download handle. Entries stay referenced until they are
	 * removed.
	 */
	public static Map<String, RoundProgressBar> pbMaps_r = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps_r = new HashMap<String, ImageView>();
	public static Map<String, HttpHandler<File>> downloadHandlers_r = new HashMap<String, HttpHandler<File>>();
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();

	public static TabHost onlyTabHost = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getInstance, used in the fallback branch below, returns
		// this object.
		instance = this;

		context = getApplicationContext();
		/**
		 *  异常捕获器，捕获应用中的异常信息
		 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// External storage is used only when its state is mounted and its directory also exists;
		// otherwise both folders go under getFilesDir. For example, with no card mounted, rootFile
		// becomes <filesDir>/CloudClassRoom_jx_P.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		boolean sdDirExists = Environment.getExternalStorageDirectory().exists();
		if (sdCardExist && sdDirExists) {
			File file = Environment
					.getExternalStorageDirectory();
			rootFile = new File(file, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			deleteFile = new File(file,Delete_DIRNAME);
			if(!deleteFile.exists()){
				deleteFile.mkdirs();
			}
		} else {
			File file = MyApplication.getInstance()
					.getFilesDir();
			rootFile = new File(file, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			deleteFile = new File(file,Delete_DIRNAME);
			if(!deleteFile.exists()){
				deleteFile.mkdirs();
			}
		}

		// getWidth and getHeight read these metrics, so they work only after onCreate has run.
		metrics = getResources().getDisplayMetrics();
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}


	/**
	 * Shared across users: this folder sits directly under rootFile, unlike getUserJsonDir, which
	 * nests under the per-user folder.
	 */
	public static String getJsonDir() {
		File dir = null;

		dir = new File(rootFile, "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getUserDir() {
		File dir = null;
		File user = null;
		// The local user_id hides the static field of the same name. Its value comes from
		// preferences and defaults to "no", so until an id is stored every per-user path lands
		// under rootFile/no.
		SharedPreferences userSP = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String user_id = userSP.getString("user_id", "no");
		user = new File(rootFile, user_id);
		dir = user;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getUserJsonDir() {
		File dir = null;

		dir = new File(getUserDir(), "Json");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	/**
	 * Each level calls the one above it, so a single call creates the whole chain
	 * rootFile/<user_id>/Json/<course_id> if it is missing.
	 */
	public static String getCourseDir(String course_id) {
		File dir = null;
		dir = new File(getUserJsonDir(), course_id);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getCoursePathDir(String course_id, String path_id) {

		File dir = null;

		dir = new File(getCourseDir(course_id), path_id);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	/**
	 * Builds the path only: the course and path folders are created, but data.zip itself is not.
	 * For example, course 12 and path 3 give rootFile/<user_id>/Json/12/3/data.zip.
	 */
	public static String getDataSavePath(String course_id, String path_id) {
		File data = null;

		data = new File(getCoursePathDir(course_id, path_id), "data.zip");

		return data.getAbsolutePath();
	}


	/**
	 * Like the img, photo, video and record getters below, this returns a subfolder of the user
	 * folder, created on demand.
	 */
	public static String getResourceDir() {
		File dir = null;

		dir = new File(getUserDir(), "resource");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getImgDir() {
		File dir = null;

		dir = new File(getUserDir(), "img");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getPhotoDir() {
		File dir = null;

		dir = new File(getUserDir(), "photo");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static String getVideoDir() {
		File dir = null;

		dir = new File(getUserDir(), "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getRecordDir() {
		File dir = null;

		dir = new File(getUserDir(), "record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	public static Context getAppContext() {
		return context;
	}

	public static int getWidth() {
		return metrics.widthPixels;
	}

	public static int getHeight() {
		return metrics.heightPixels;
	}

	public List<Title_Manifest> getGroup() {
		return group;
	}

	public void setGroup(List<Title_Manifest> group) {
		this.group = group;
	}

	public HashMap<String, List<Title_Manifest>> getChild() {
		return child;
	}

	public void setChild(HashMap<String, List<Title_Manifest>> child) {
		this.child = child;
	}


	public static Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		MyApplication.handler = handler;
	}

	public static int getMark() {
		return mark;
	}

	public static void setMark(int mark) {
		MyApplication.mark = mark;
	}

	public static boolean isIsGPRS() {
		return IsGPRS;
	}

	public static void setIsGPRS(boolean isGPRS) {
		IsGPRS = isGPRS;
	}

	/**
	 * Same pattern as handler, but both accessors are static; the value is null until set.
	 */
	private static Handler studyhandler = null;

	public static Handler getStudyhandler() {
		return studyhandler;
	}

	public static void setStudyhandler(Handler studyhandler) {
		MyApplication.studyhandler = studyhandler;
	}

	public static int userCourseID;

	public static int getUserCourseID() {
		return userCourseID;
	}

	public static void setUserCourseID(int userCourseID) {
		MyApplication.userCourseID = userCourseID;
	}

	//获取当前版本号
	public String getVersion() {
		// Any failure while looking up the package info returns the fixed fallback text instead of
		// the version name.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "版本号未知";
		}
	}

	public static String Course_name;

	public static String getCourse_name() {
		return Course_name;
	}

	public static void setCourse_name(String course_name) {
		Course_name = course_name;
	}

}
