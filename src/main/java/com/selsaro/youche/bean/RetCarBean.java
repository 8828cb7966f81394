package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 还车: the retcar reply body. It travels between the return screens in a Bundle, so it and its
 * stations are Serializable.
 */
public class RetCarBean implements Serializable {

	public String vehicletypename;
	public String vehiclelicense;
	public String gearshiftname;
	public String vehicletypeurl;
	public String gettime;
	public String rettime;
	/**
	 * 取车网点: the first entry is where the car was picked up.
	 */
	public List<Station> orderstations;
	/**
	 * 其他可还车网点
	 */
	public List<Station> stations;

	public static class Station implements Serializable {
		public String stationid;
		public String stationname;
	}
}
