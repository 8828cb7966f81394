package com.selsaro.youche.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selsaro.youche.constants.NetConstants;

import java.io.File;

/**
 * @ClassName: FileUploadApi
 * @Description: 图片上传
 */
public class FileUploadApi {

	/**
	 * 上传地址
	 */
	private static final String UPLOAD_URL = NetConstants.SERVER + "/app/upload";

	/**
	 * Uploads the file at path as the multipart part "file". The server replies in the service
	 * format, {"header":{"errorcode":"1000"},"body":{"imageurl":"..."}} on success. onLoading
	 * reports the upload progress.
	 */
	public void upload(String path, RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(path));
		new HttpUtils().send(HttpMethod.POST, UPLOAD_URL, params, callBack);
	}
}
