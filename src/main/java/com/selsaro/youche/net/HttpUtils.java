/*
 * Sends a login request whose service name the caller chooses. It wraps phone, check code and
 * password in a header/body JSON envelope, posts it to NetConstants.URL, and only logs the
 * response.
 */
package com.selsaro.youche.net;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.util.DES;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * @ClassName: HttpUtils
 * @Description: 网络请求类
 */
public class HttpUtils {
	
	/**
	 * 
	 * @param service
	 * @param phone
	 * @param checkcode
	 * @param password
	 * @param key
	 * @throws Exception
	 */
	public String login(String service,String phone,String checkcode, String password, String key) throws Exception{
		// The phone number is DES-encrypted with the caller's key and sent as "key" next to the
		// plain phone. JSON or encryption failures here propagate through throws Exception.
		String phoneKey = DES.encryptDES(phone, key);
		JSONObject header = new JSONObject();
		header.put("service", service);
		JSONObject body = new JSONObject();
		body.put("phone", phone);
		body.put("checkcode", checkcode);
		body.put("password", password);
		body.put("key", phoneKey);
		JSONObject bJson = new JSONObject();
		bJson.put("header", header);
		bJson.put("body", body);
		
		String json = null;
		try {
			// The anonymous callback logs the response body at info level and ignores failures, so
			// no code outside this method sees the result.
			HttpHelper.post(NetConstants.URL, bJson.toString(), new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} catch (UnsupportedEncodingException e) {
			// Only an UnsupportedEncodingException from the post is caught here, and it is
			// printed.
			e.printStackTrace();
		}
		
		return json;
	} 
}
