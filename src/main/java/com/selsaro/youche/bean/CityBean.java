/*
 * List of cities, each with a code, a name and coordinate strings.
 */
package com.selsaro.youche.bean;

import java.util.List;

public class CityBean {

	public class Citys{
		public String citycode;
		public String cityname;
		public String longtitude;
		public String latitude;
	}
	
	public List<Citys> citys;
}
