/*
 * Callback interface for reacting to a single tap-up gesture.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.widget;

public interface ListViewonSingleTapUpListenner {

    public void onSingleTapUp();

}
