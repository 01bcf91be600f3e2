/*
 * Keeps one process-wide stack of live activities so they can be finished one at a time or all at
 * once before the process is killed. Only activities pushed with addActivity are reached by
 * AppExit. The stack is static, so every AppManager shares it.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加 Activity 到栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束指定的 Activity */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// An activity that is already closing is not told to finish again, so this call does
			// no harm inside its own shutdown path.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** 结束所有 Activity 并退出程序 */
	public void AppExit(Context context) {
		for (Activity activity : activityStack) {
			activity.finish();
		}
		activityStack.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
