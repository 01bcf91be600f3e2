package com.callerix.cloudclassroom_jxgbwlxy_pad.widget;

public interface OnDeleteListioner {

    /**
     * A false result means this position should not be deleted.
     */
    boolean isCandelete(int position);

    void onDelete(int position);

    void onBack();

}
