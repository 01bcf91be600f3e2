/*
 * Builds date strings from the device clock in the default time zone: a timestamp, a date offset
 * by whole days, and year and month lists.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期工具
 */
public class DateUtil {

	/** 年份条显示的年数 */
	private static final int YEARS = 5;

	/** 当前时间，yyyy-MM-dd HH:mm:ss（可按字符串排序） */
	public static String getCurrentTime() {
		// A new SimpleDateFormat is made on each call, so no formatter instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
	}

	/** 今天加减 day 天，yyyy-MM-dd */
	public static String getBetweenTime(int day) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year ends. For example, day 1 on the last day of a
		// month gives the first day of the next month, and a negative day goes back.
		calendar.add(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** 本年度起往前的年份，如 {"2025","2024",...} */
	public static String[] Arr_YearsDate() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[YEARS];
		// When the current year is Y, this gives Y, Y-1, Y-2, Y-3 and Y-4.
		for (int i = 0; i < YEARS; i++) {
			years[i] = String.valueOf(year - i);
		}
		return years;
	}

	/** 第0位留给“所有年份”，其后同 Arr_YearsDate */
	public static String[] Arr_YearsDate1() {
		String[] years = Arr_YearsDate();
		// The result is always one slot longer than Arr_YearsDate's, six entries when YEARS is 5.
		String[] all = new String[years.length + 1];
		all[0] = "";
		System.arraycopy(years, 0, all, 1, years.length);
		return all;
	}

	/** 本年已过的月份，由近及远，如 {"03","02","01"} */
	public static String[] Arr_MonthDate() {
		// Calendar.MONTH counts from 0, hence the +1. In November this gives 11 entries from "11"
		// down to "01", and %02d pads single digits.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String[] months = new String[month];
		for (int i = 0; i < month; i++) {
			months[i] = String.format("%02d", month - i);
		}
		return months;
	}
}
