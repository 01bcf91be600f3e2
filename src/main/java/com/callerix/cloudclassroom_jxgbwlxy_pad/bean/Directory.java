/*
 * One chapter and its sections. PopupListAdapter calls size() on mScorms, so it should be set even
 * when empty.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

import java.util.List;

/**
 * 目录的一组：章（mScorm）和它下面的节（mScorms）。
 */
public class Directory {
	private Scorm mScorm;
	private List<Scorm> mScorms;

	public Scorm getmScorm() {
		return mScorm;
	}

	public void setmScorm(Scorm mScorm) {
		this.mScorm = mScorm;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}
}
