package com.callerix.cloudclassroom_jxgbwlxy_pad.widget;

public interface OnDeleteListioner {

    /**
     * A false result means this id should not be deleted.
     */
    boolean isCandelete(int id);

    void onDelete(int id);

    void onBack();

}
