/* Stand-in for xUtils 2's HttpException, written for this app: the error HttpUtils.download hands to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
