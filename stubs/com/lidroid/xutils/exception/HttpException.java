// Stand-in for xUtils 2's HttpException (com.lidroid.xutils, not served by any registry).
// Here: the checked error a failed request hands to RequestCallBack.onFailure (an I/O error or an
// HTTP status that is not 2xx); callers read getMessage().
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
