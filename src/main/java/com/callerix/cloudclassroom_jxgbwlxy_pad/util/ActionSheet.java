/*
 * Holds only the callback a bottom action menu uses to report the chosen button.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.util;

/**
 * 底部操作菜单
 */
public class ActionSheet {

	/** 选中菜单中的一项 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
