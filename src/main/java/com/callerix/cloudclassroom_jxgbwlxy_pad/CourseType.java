/*
 * Integer codes for course kinds; the value 4 is not assigned here.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

public class CourseType {

	public static final int SINGLEVIDEO = 1;
	public static final int PDFCOURSE = 2;
	public static final int STUDYCOURSE = 3;
	public static final int WEBCOURSE = 5;
}
