package com.selsaro.youche.util;

/**
 * 坐标系转换
 */
public class GPSConvertor {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * Baidu BD-09 to GCJ-02 (the "Mars" coordinates of AMap and Google's China maps), with the
	 * published BD-09 formula run backwards: remove the 0.0065/0.006 offset, then the small
	 * radius and angle terms.
	 */
	public static GPSPoint bd_google_encrypt(double bdLat, double bdLng) {
		double x = bdLng - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new GPSPoint(z * Math.sin(theta), z * Math.cos(theta));
	}
}
