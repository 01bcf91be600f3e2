package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

public class GroupList {
}
