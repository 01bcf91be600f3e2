package com.callerix.cloudclassroom_jxgbwlxy_pad;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
