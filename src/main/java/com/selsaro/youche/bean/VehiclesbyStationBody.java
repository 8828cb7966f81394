/*
 * Reads a station vehicle response into two strings: totalpage, and vehicles kept as raw JSON text
 * rather than a list.
 */
package com.selsaro.youche.bean;

import com.selsaro.youche.util.JsonUtil;

import org.json.JSONObject;

public class VehiclesbyStationBody {

	private String totalpage;
	private String vehicles;
	public String getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}
	public String getVehicles() {
		return vehicles;
	}
	public void setVehicles(String vehicles) {
		this.vehicles = vehicles;
	}
	/**
	 * Returns null only for null input. Otherwise it reads the text from JsonUtil.getBody with
	 * optString, so absent keys give empty strings. Any exception is printed and leaves both
	 * fields null.
	 */
	public static VehiclesbyStationBody parseJson(String dataJson){
		VehiclesbyStationBody vehiclesbyStationBody = new VehiclesbyStationBody();
		if(dataJson==null){
			vehiclesbyStationBody = null;
		}else{
			try {
				String bodyJson = JsonUtil.getBody(dataJson);
				JSONObject jo = new JSONObject(bodyJson);
				vehiclesbyStationBody.setTotalpage(jo.optString("totalpage"));
				vehiclesbyStationBody.setVehicles(jo.optString("vehicles"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vehiclesbyStationBody;
	}
}
