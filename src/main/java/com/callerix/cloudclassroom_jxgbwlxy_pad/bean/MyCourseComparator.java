/*
 * Compares course_date only. Same-day entries compare equal, so a stable sort such as
 * Collections.sort keeps their order.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.Comparator;

/**
 * 教学日程按日期先后排序（日期格式相同，按字符串比较）。
 */
public class MyCourseComparator implements Comparator<TCourse> {

	@Override
	public int compare(TCourse lhs, TCourse rhs) {
		return lhs.getCourse_date().compareTo(rhs.getCourse_date());
	}
}
