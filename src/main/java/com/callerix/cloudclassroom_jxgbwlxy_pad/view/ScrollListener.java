package com.callerix.cloudclassroom_jxgbwlxy_pad.view;

/**
 * ScrollView滑动监听
 */
public interface ScrollListener {
    /**
     * ScrollView滑动监听
     */
    public void ScrollChanged(int l, int t);
}
