/*
 * Account status reply with status, client id and message, all strings, so the status is compared
 * as text.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * user_status.do 的应答：status "0" 表示账号停用。
 */
public class UserStatus {
	private String status;
	private String clientid;
	private String message;

	public String getClientid() {
		return clientid;
	}

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}
}
