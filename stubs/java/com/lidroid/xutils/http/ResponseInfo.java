// Stands in for xUtils 2's ResponseInfo: the body (String) or the downloaded File, and the status.
package com.lidroid.xutils.http;

/**
 * No headers, unlike xUtils 2's.
 */
public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
