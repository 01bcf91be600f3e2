/*
 * Holds only an id field, with no accessors.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 只建表，代码里没有别的用处。
 */
public class MyMultimedia {
	private int id;
}
