// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, not served by any registry).
// Here: what HttpUtils.send puts in the request: headers, and a body that is either one entity
// (setBodyEntity) or body parameters (a form; multipart as soon as one of them is a file).
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.entity.StringEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final Map<String, Object> bodyParams = new LinkedHashMap<String, Object>();
	private StringEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.put(name, file);
	}

	public void setBodyEntity(StringEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public Map<String, Object> getBodyParams() {
		return bodyParams;
	}

	public StringEntity getBodyEntity() {
		return bodyEntity;
	}
}
