/*
 * String tags for the loading and error fragments, each equal to its own name.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

public class FragmentTag {

	public static final String LOADINGTAG = "LOADINGTAG";
	
	public static final String ERRTAG = "ERRTAG";
	
}
