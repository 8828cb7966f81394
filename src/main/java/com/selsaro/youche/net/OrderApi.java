/*
 * Submits a reservation for a customer. It turns a pipe-separated string of service item ids into
 * a JSON array of objects inside the usual header/body envelope, then posts it to
 * NetConstants.URL.
 */
package com.selsaro.youche.net;

import android.text.TextUtils;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.util.DES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderApi
 * @Description: 订单网络api
 */
public class OrderApi {
	
	/**
	 * 
	 * @param customerId
	 * @param serveiceIds 以 | 分隔的服务项 id
	 * @param callBack
	 */
	public void reserveorder(String customerId,String serveiceIds,RequestCallBack<String> callBack){
		try {
			// The customer id is DES-encrypted with a fixed key string and sent as "key" next to
			// the plain id.
			String key = DES.encryptDES(customerId, "YOUR_DES_KEY");
			JSONObject headerJson = new JSONObject();
			headerJson.put("service", "reserveorder");
			
			JSONObject bodyJson = new JSONObject();
			bodyJson.put("customerid", customerId);
			// split takes a regex, so the pipe must be escaped. For example, "3||5|" gives
			// ["3","","5"], because split drops trailing empty pieces.
			String[] sArr = serveiceIds.split("\\|");
			String jsonService = "";
			JSONArray jsbArr = new JSONArray();
			for (int i = 0; i < sArr.length; i++) {
				// Empty pieces are skipped, so "3||5|" yields
				// [{"serviceitemid":"3"},{"serviceitemid":"5"}], and "" yields an empty array.
				if (!TextUtils.isEmpty(sArr[i])) {// 去空
					jsbArr.put(new JSONObject().put("serviceitemid", sArr[i]));
				}
			}
			if (jsonService.length() > 0) {
				jsonService = jsonService.substring(0, jsonService.length() - 1);
			}
			bodyJson.put("attatchservices", jsbArr);
			bodyJson.put("key", key);
			
			JSONObject postData = new JSONObject();
			postData.put("header", headerJson);
			postData.put("body", bodyJson);
			String send = postData.toString();
			HttpHelper.post(NetConstants.URL, send, callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// A null serveiceIds throws at split and lands in this catch, so nothing is posted.
			e.printStackTrace();
		}
	}

}
