package com.selsaro.youche.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsaro.youche.util.JsonUtil;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网点: one entry of the "station" list in the getallstations reply body. Serializable because it
 * travels in a map marker's Bundle.
 */
public class AllStationsStation implements Serializable {

	private String id;
	private String stationaddress;
	private String latitude;
	private String longtitude;
	/**
	 * 可租车辆数. An Integer, so a station without the key reads null.
	 */
	private Integer canrentalnum;

	public String getId() {
		return id;
	}

	public String getStationaddress() {
		return stationaddress;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public Integer getCanrentalnum() {
		return canrentalnum;
	}

	@Override
	public String toString() {
		return "AllStationsStation [id=" + id + ", stationaddress=" + stationaddress
				+ ", latitude=" + latitude + ", longtitude=" + longtitude
				+ ", canrentalnum=" + canrentalnum + "]";
	}

	/**
	 * Reads the "station" list from the body of a whole getallstations reply. A reply without a
	 * body or without that list gives an empty list, never null.
	 */
	public static List<AllStationsStation> parseStationsStation(String dataJson) {
		List<AllStationsStation> stations = null;
		try {
			String bodyJson = JsonUtil.getBody(dataJson);
			String stationJson = new JSONObject(bodyJson).optString("station");
			stations = new Gson().fromJson(stationJson,
					new TypeToken<List<AllStationsStation>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stations == null ? new ArrayList<AllStationsStation>() : stations;
	}
}
