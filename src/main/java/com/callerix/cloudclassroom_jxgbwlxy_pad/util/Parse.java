package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 解析服务器返回的 JSON（各方法由调用它的页面一起加入）
 */
public class Parse {

	private Context context;
	private Gson gson = new Gson();

	public Parse(Context context) {
		this.context = context;
	}
}
