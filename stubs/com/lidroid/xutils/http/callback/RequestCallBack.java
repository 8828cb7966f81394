// Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils, not served by any registry).
// Here: what HttpUtils.send reports to, always on the main thread: onStart, onLoading while the
// request body goes up (isUploading true) and the reply comes down (false), then onSuccess or
// onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
