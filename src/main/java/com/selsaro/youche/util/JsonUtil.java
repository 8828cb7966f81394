/*
 * Extracts the "header" or "body" object from the server's envelope JSON, reads the errorcode
 * status, and maps a body string to a bean with Gson. getHeaderErrorCode chains getHeader into
 * getHeaderCode, so it looks for the code inside header, not at the top level.
 */
package com.selsaro.youche.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private final static String TAG = "tag";

	/**
	 * header
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static String getHeader(String json) throws JSONException {
		// Throws JSONException when the text is not a JSON object or has no object-valued
		// "header".
		JSONObject object = new JSONObject(json);
		String jsonHeader = object.getJSONObject("header").toString();
		return jsonHeader;
	}

	/**
	 * body
	 * 
	 * @param json
	 * @return
	 */
	public static String getBody(String json) {
		String jsonBody = null;
		try {
			JSONObject object = new JSONObject(json);
			// Returns null instead of throwing when the body is missing or the text is malformed.
			jsonBody = object.getJSONObject("body").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonBody;
	}

	/**
	 * errorcode
	 * 
	 * @param json
	 * @return
	 */
	public static String getHeaderCode(String json) {
		String errorcode = null;
		try {
			JSONObject object = new JSONObject(json);
			// Reads errorcode from the top level of whatever JSON is passed in; optString returns
			// "" when the field is absent.
			errorcode = object.optString("errorcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * errorcode 获取header json返回状态码
	 * 
	 * @param json
	 * @return
	 */
	public static String getHeaderErrorCode(String json) {
		String errorcode = null;
		try {
			// A header that is missing or malformed is caught below, and the method returns null.
			String jsonHeader = getHeader(json);
			errorcode = getHeaderCode(jsonHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * gson解析 JSON对象转换 解析出Class对应的Bean对象
	 * 
	 * @param clazz
	 * @return
	 */
	public static <T> T fromString(Class<T> clazz, String body) {
		Gson gson = new Gson();
		// Gson matches the field names of clazz to the JSON keys.
		T t = gson.fromJson(body, clazz);
		return t;
	}

}
