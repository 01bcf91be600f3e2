// Stands in for Tencent's XG push service: only records the tags set, nothing is pushed.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {
	/**
	 * Not in the real class; contexts go unused here.
	 */
	public static final Set<String> tags = Collections.synchronizedSet(new LinkedHashSet<String>());

	public static void setTag(Context context, String tag) {
		tags.add(tag);
	}

	public static void deleteTag(Context context, String tag) {
		tags.remove(tag);
	}
}
