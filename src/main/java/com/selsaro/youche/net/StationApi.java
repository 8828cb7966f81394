/*
 * Fetches one station's details by posting a getStationById envelope to NetConstants.URL with the
 * station id and its DES-encrypted form. The response goes to the caller's callback.
 */
package com.selsaro.youche.net;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class StationApi {
	/**
	 * 获取站详情
	 * 
	 * @param stationId
	 * @param callBack
	 */
	public void getStationById(String stationId, RequestCallBack<String> callBack) {
		try {
			// The encryption key comes from NetConstants.KEY instead of an inline string.
			String key = DES.encryptDES(stationId, NetConstants.KEY);
			JSONObject headerJson = new JSONObject();
			headerJson.put("service", "getStationById");

			JSONObject bodyJson = new JSONObject();
			bodyJson.put("stationid", stationId);
			bodyJson.put("key", key);

			JSONObject postData = new JSONObject();
			postData.put("header", headerJson);
			postData.put("body", bodyJson);
			HttpHelper.post(NetConstants.URL, postData.toString(), callBack);
		} catch (JSONException e) {
			// Failures are only printed, and this method does not notify the callback.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
