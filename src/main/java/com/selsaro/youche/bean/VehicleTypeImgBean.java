/*
 * Holds the single image address returned by the updatevehicletypeimg reply.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 车型图片: the updatevehicletypeimg reply body.
 */
public class VehicleTypeImgBean implements Serializable {

	/**
	 * Null when the reply has no url key.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "VehicleTypeImgBean [url=" + url + "]";
	}
}
