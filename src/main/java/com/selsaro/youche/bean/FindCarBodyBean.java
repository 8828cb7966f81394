/*
 * Maps the three non-station lists of the getallstations body onto typed items; each item keeps
 * its map coordinates as strings, and toString on the body prints every list through its items'
 * own toString.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The getallstations reply body, read for its lists other than "station" (see
 * AllStationsStation.parseStationsStation): preset stations, charging piles and preset charging
 * piles. The nested items travel in map markers' Bundles, so they are Serializable.
 */
public class FindCarBodyBean implements Serializable {

	/**
	 * Each list is null when its key is missing from the reply, so check it before iterating.
	 */
	private List<Presetstation> presetstation;
	private List<Chargingpile> chargingpile;
	private List<Presetchargingpile> presetchargingpile;

	public List<Presetstation> getPresetstation() {
		return presetstation;
	}

	public List<Chargingpile> getChargingpile() {
		return chargingpile;
	}

	public List<Presetchargingpile> getPresetchargingpile() {
		return presetchargingpile;
	}

	@Override
	public String toString() {
		return "FindCarBodyBean [presetstation=" + presetstation + ", chargingpile="
				+ chargingpile + ", presetchargingpile=" + presetchargingpile + "]";
	}

	/**
	 * 预设网点
	 */
	public static class Presetstation extends AllStationsPresetStation implements Serializable {
		/**
		 * Field names are the reply's keys, including the spelling longtitude, so renaming one
		 * stops it being filled.
		 */
		private String stationname;
		private String stationaddress;
		/**
		 * Coordinates stay strings; convert them to double before using them as a position.
		 */
		private String latitude;
		private String longtitude;

		public String getStationname() {
			return stationname;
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

		@Override
		public String toString() {
			return "Presetstation [stationname=" + stationname + ", stationaddress="
					+ stationaddress + ", latitude=" + latitude + ", longtitude=" + longtitude + "]";
		}
	}

	/**
	 * 充电桩
	 */
	public static class Chargingpile extends AllStationsChargingpile implements Serializable {
		/**
		 * Piles carry name and describe where preset stations carry stationname and
		 * stationaddress, so the two kinds are read through different getters.
		 */
		private String name;
		private String describe;
		private String latitude;
		private String longtitude;

		public String getName() {
			return name;
		}

		public String getDescribe() {
			return describe;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongtitude() {
			return longtitude;
		}

		@Override
		public String toString() {
			return "Chargingpile [name=" + name + ", describe=" + describe + ", latitude="
					+ latitude + ", longtitude=" + longtitude + "]";
		}
	}

	/**
	 * 预设充电桩
	 */
	public static class Presetchargingpile extends AllStationsPresetChargingpile implements Serializable {
		/**
		 * Same four keys as Chargingpile, kept as its own type so a preset pile and a charging
		 * pile stay distinct after parsing.
		 */
		private String name;
		private String describe;
		private String latitude;
		private String longtitude;

		public String getName() {
			return name;
		}

		public String getDescribe() {
			return describe;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongtitude() {
			return longtitude;
		}

		@Override
		public String toString() {
			return "Presetchargingpile [name=" + name + ", describe=" + describe + ", latitude="
					+ latitude + ", longtitude=" + longtitude + "]";
		}
	}
}
