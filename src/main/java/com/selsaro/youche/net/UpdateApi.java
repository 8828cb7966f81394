/*
 * Asks the server whether the given app version needs an update by posting a checkversion envelope
 * to NetConstants.URL. The caller's callback gets the raw response.
 */
package com.selsaro.youche.net;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.constants.NetConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpdateApi
 */
public class UpdateApi {
	
	/**
	 * 
	 * @param version
	 * @param callBack
	 * @Description 检测版本是否需要更新
	 * @return_type void
	 */
	public void checkversion(String version,RequestCallBack<String> callBack){
		try {
			JSONObject headerJson = new JSONObject();
			headerJson.put("service", "checkversion");
			
			JSONObject bodyJson = new JSONObject();
			bodyJson.put("version", version);
			// The source value 1002 is the same on every call, and this request sends no
			// encryption key.
			bodyJson.put("source", 1002);
			
			JSONObject postData = new JSONObject();
			postData.put("header", headerJson);
			postData.put("body", bodyJson);
			HttpHelper.post(NetConstants.URL, postData.toString(), callBack);
		} catch (JSONException e) {
			// Exceptions are printed and swallowed.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
