/*
 * Fetches one page of a customer's coupons. It wraps the request in a header/body JSON envelope,
 * posts it to NetConstants.URL, and passes the response to the caller's callback.
 */
package com.selsaro.youche.net;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.util.DES;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponApi {
	/**
	 * 卡券
	 */
	public void getcouponbycustomer(String customerId,int page,RequestCallBack<String> callBack){
		try {
			// The body carries the customer id twice: in plain form, and DES-encrypted under a
			// fixed key string as "key".
			String key = DES.encryptDES(customerId, "YOUR_DES_KEY");
			JSONObject headerJson = new JSONObject();
			headerJson.put("service", "getcouponbycustomer");
			
			JSONObject bodyJson = new JSONObject();
			bodyJson.put("customerid", customerId);
			bodyJson.put("page", page);
			// The page size is fixed at 20, and only the page number comes from the caller.
			bodyJson.put("pagesize", 20);
			bodyJson.put("key", key);
			
			JSONObject postData = new JSONObject();
			postData.put("header", headerJson);
			postData.put("body", bodyJson);
			HttpHelper.post(NetConstants.URL, postData.toString(), callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
