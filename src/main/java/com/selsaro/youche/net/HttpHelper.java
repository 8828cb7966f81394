package com.selsaro.youche.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * @ClassName: HttpHelper
 * @Description: 网络请求帮助类，所有service请求都经过这里
 */
public class HttpHelper {

	private static final HttpUtils http = new HttpUtils();

	/**
	 * POSTs the JSON text as the request body (application/json; charset=utf-8). The reply body
	 * reaches callBack.onSuccess as text, on the main thread.
	 */
	public static void post(String url, String json, RequestCallBack<String> callBack)
			throws UnsupportedEncodingException {
		RequestParams params = new RequestParams();
		StringEntity entity = new StringEntity(json, "utf-8");
		entity.setContentType("application/json; charset=utf-8");
		params.setBodyEntity(entity);
		http.send(HttpMethod.POST, url, params, callBack);
	}
}
