/*
 * Thin wrappers over Toast and AlertDialog, plus a check for an installed package. Each call
 * builds and shows a new toast or dialog, so callers must run on a thread with a Looper, normally
 * the main thread.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示框、对话框
 */
public class UIs {

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/** 屏幕底部的短提示 */
	public static void showToast_bottom(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// The toast is centred horizontally and lifted 60 pixels from the bottom edge. The offset
		// is in raw pixels, so the gap looks smaller on dense screens.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
		toast.show();
	}

	public static void showToast_bottom(Context context, int resId) {
		// The string is resolved first so both overloads share one placement.
		showToast_bottom(context, context.getString(resId));
	}

	/** 只有“确定”按钮的提示对话框 */
	public static void callDialogMsgPositiveButton(Activity activity, int msgRes,
			DialogInterface.OnClickListener listener) {
		// The title and button text are literals, while the message comes from a resource id. A
		// null listener just lets the button close the dialog.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(msgRes)
				.setPositiveButton("确定", listener).show();
	}

	/** 是否安装了某个应用 */
	public static boolean isAppInstall(Context context, String packageName) {
		try {
			// Flag 0 asks for basic package info only. An absent package shows up as
			// NameNotFoundException, which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
