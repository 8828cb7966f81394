// Stand-in for xUtils 2's ResponseInfo (com.lidroid.xutils, not served by any registry).
// Here: the reply handed to RequestCallBack.onSuccess; `result` is the reply body as text.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
