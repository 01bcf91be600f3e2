/*
 * Integer codes for download states, numbered 0 to 7 without gaps; NO_DOWNLOAD is 0, which matches
 * an int field's default value.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad;

public class DownloadStatus {

	public static final int NO_DOWNLOAD = 0;
	public static final int WAIT = 1;
	public static final int INIT = 2;
	public static final int DOWNLOADING = 3;
	public static final int PAUSE = 4;
	public static final int DOWNLOAD_COMPLETE = 5;
	public static final int WAIT_PAUSE = 6;
	public static final int PAUSE_WAIT = 7;
}
