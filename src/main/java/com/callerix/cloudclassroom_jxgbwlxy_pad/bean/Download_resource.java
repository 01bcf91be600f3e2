/*
 * Resource download record keyed by resource_id. status and create_time are set on it, while the
 * int progress has no accessor.
 */
package com.callerix.cloudclassroom_jxgbwlxy_pad.bean;

/**
 * 资源下载记录（表 download_resource）。status 1 下载中、2 等待、3 完成。
 */
public class Download_resource {
	private int id;
	private String resource_id;
	private int status;
	private int progress;
	private String create_time;

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getStatus() {
		return status;
	}
}
