/*
 * Compares create_time as plain strings, so both values must be non-null and share one format.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.Comparator;

/**
 * 聊天按时间先后排序，最新的在最后。
 */
public class MyComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat lhs, Chat rhs) {
		return lhs.getCreate_time().compareTo(rhs.getCreate_time());
	}
}
