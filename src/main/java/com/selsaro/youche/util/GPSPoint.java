/*
 * Holds a latitude and longitude that are set once in the constructor and never change.
 * GPSConvertor returns its results in this type.
 */
package com.selsaro.youche.util;

/**
 * 一个经纬度坐标点
 */
public class GPSPoint {

	private double lat;
	private double lng;

	public GPSPoint(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	@Override
	public String toString() {
		return "GPSPoint [lat=" + lat + ", lng=" + lng + "]";
	}
}
