/*
 * Holds file and environment helpers built around MyApplication's directories. They cover cleanup
 * after an upgrade, a uuidList.txt in the user directory with one entry per line, recursive size
 * and delete, text reading, and checks for the top activity and JSON shape. ReadTxtFile feeds
 * readFromFile, and getFolderSize feeds getFileSize, whose byte count getFormatSize can render as
 * text.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.app.ActivityManager;
import android.content.Context;

import com.callerix.cloudclassroom_jxgbwlxy_pad.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtil {

	/** 删除升级后留下的安装包和旧版程序的目录 */
	public static void deleteApp(Context context) {
		if (MyApplication.rootFile != null) {
			new File(MyApplication.rootFile, "new.apk").delete();
		}
		if (MyApplication.deleteFile != null) {
			delete(MyApplication.deleteFile);
		}
	}

	/** 最上层的 Activity 是否为 className */
	public static boolean isForeground(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Each null or empty step yields false rather than throwing. Only the first running task
		// is asked for, since only its top activity is compared.
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}

	/** 是否为 JSON 对象或数组 */
	public static boolean isJson(String json) {
		if (json == null) {
			return false;
		}
		try {
			// nextValue parses only the first value, so text after a complete object is ignored. A
			// bare string or number parses but returns false.
			Object value = new JSONTokener(json).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/** 读取文本文件，文件不存在时返回 "" */
	public static String ReadTxtFile(String path) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets '\n' added back, including the last, and readLine drops any '\r'.
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (Exception e) {
			// Any read error, not only a missing file, gives the same result as a missing file.
			return "";
		}
		return sb.toString();
	}

	public static boolean isExists(String path) {
		return new File(path).exists();
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/** 删除文件或整个目录 */
	public static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are removed
		// first because File.delete does not remove a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	/** 当前版本名 */
	public static String getVersion() {
		return MyApplication.getInstance().getVersion();
	}

	/** 在用户目录的 uuidList.txt 中追加一行 */
	public static void SavedToText(Context context, String text) {
		try {
			// Opened in append mode, so each call adds one line after the existing ones.
			FileOutputStream out = new FileOutputStream(uuidList(), true);
			out.write((text + "\n").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** uuidList.txt 的各行，文件不存在时返回 null */
	public static List<String> readFromFile(Context context) {
		if (!uuidList().exists()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// Empty pieces are skipped, so the trailing newline that ReadTxtFile adds produces no
		// extra entry.
		for (String line : ReadTxtFile(uuidList().getPath()).split("\n")) {
			if (line.length() > 0) {
				list.add(line);
			}
		}
		return list;
	}

	private static File uuidList() {
		return new File(MyApplication.getUserDir(), "uuidList.txt");
	}

	/** 地址的最后一段 */
	public static String getFileName(String url) {
		// With no '/', lastIndexOf is -1, so the whole string comes back. A trailing '/' gives a
		// name of length zero.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 资料下载目录的大小 */
	public static long getFileSize() {
		return getFolderSize(new File(MyApplication.getResourceDir()));
	}

	public static long getFolderSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			// Plain files return their own length, so a directory's size is the sum of every file
			// beneath it.
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/** 字节数转为 B/KB/MB/GB，保留两位小数 */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int i = 0;
		// For example, 1536 is divided once to 1.5 and shown as "1.50KB". The loop stops at GB, so
		// 2048 GB prints as "2048.00GB".
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		// new BigDecimal(double) keeps the exact binary value, which is then rounded half-up to
		// two places.
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
