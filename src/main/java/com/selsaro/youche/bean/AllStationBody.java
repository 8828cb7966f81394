/*
 * Holds four station and charging-pile strings taken from a response. parseJson extracts the body
 * with JsonUtil.getBody and then reads each key with optString.
 */
package com.selsaro.youche.bean;

import com.selsaro.youche.util.JsonUtil;

import org.json.JSONObject;

public class AllStationBody {
	private String station;
	private String presetstation;
	private String chargingpile;
	private String presetchargingpile;

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getPresetstation() {
		return presetstation;
	}

	public void setPresetstation(String presetstation) {
		this.presetstation = presetstation;
	}

	public String getChargingpile() {
		return chargingpile;
	}

	public void setChargingpile(String chargingpile) {
		this.chargingpile = chargingpile;
	}

	public String getPresetchargingpile() {
		return presetchargingpile;
	}

	public void setPresetchargingpile(String presetchargingpile) {
		this.presetchargingpile = presetchargingpile;
	}

	@Override
	public String toString() {
		return "AllStationBody [station=" + station + ", presetstation="
				+ presetstation + ", chargingpile=" + chargingpile
				+ ", presetchargingpile=" + presetchargingpile + "]";
	}

	/**
	 * 解析一条信息
	 */
	public static AllStationBody parseJson(String dataJson) {
		// Null input returns null. If JsonUtil.getBody or the JSONObject constructor throws, the
		// stack trace is printed and an instance with every field null is returned.
		AllStationBody parserBosyJson = new AllStationBody();
		if (dataJson == null) {
			parserBosyJson = null;
		} else {
			try {
				String bodyJson = JsonUtil.getBody(dataJson);
				JSONObject jo = new JSONObject(bodyJson);
				// optString returns an empty string for a missing key, so absent fields become ""
				// rather than null.
				parserBosyJson.setChargingpile(jo.optString("chargingpile"));
				parserBosyJson.setPresetstation(jo.optString("presetstation"));
				parserBosyJson.setStation(jo.optString("station"));
				parserBosyJson.setPresetchargingpile(jo
						.optString("presetchargingpile"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parserBosyJson;
	}
}
