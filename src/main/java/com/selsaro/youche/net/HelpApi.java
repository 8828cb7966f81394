/*
 * Requests one page of help entries by posting a queryhelpinfo envelope to NetConstants.URL; the
 * caller's callback receives the response.
 */
package com.selsaro.youche.net;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.constants.NetConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HelpApi
 *
 * @Description: 使用帮助
 */
public class HelpApi {
	
	/**
	 * 
	 * @param page
	 * @param pagesize
	 * @param callBack
	 */
	public void queryhelpinfo(int page,int pagesize,RequestCallBack<String> callBack){
		try {
			JSONObject headerJson = new JSONObject();
			headerJson.put("service", "queryhelpinfo");
			
			// This body holds no encrypted key, only the paging values passed through unchanged.
			JSONObject bodyJson = new JSONObject();
			bodyJson.put("page", page);
			bodyJson.put("pagesize", pagesize);
			
			JSONObject postData = new JSONObject();
			postData.put("header", headerJson);
			postData.put("body", bodyJson);
			HttpHelper.post(NetConstants.URL, postData.toString(), callBack);
		} catch (JSONException e) {
			// Exceptions are only printed, and this method gives the caller no failure notice.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
