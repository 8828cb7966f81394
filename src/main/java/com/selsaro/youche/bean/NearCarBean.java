/*
 * Response for a vehicle query: one page of vehicles with totalpage and errorcode strings. Each
 * vehicle holds type, licence, station and spec strings, plus lists of rent prices, limit periods
 * and reserve periods. The outer class and all nested classes are Serializable, so the tree can go
 * into an Intent. Every nested class is an inner class, so serializing any nested object also
 * serializes the NearCarBean that encloses it.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

public class NearCarBean  implements Serializable{

	/**
	 * This fixed ID covers only the outer class. The nested classes declare none, so theirs derive
	 * from their shape and change with any field edit.
	 */
	private static final long serialVersionUID = -7060210577600464481L;

/**
 * Public fields mirrored by getters and setters; all values, including counts and mileage, are
 * kept as strings.
 */
public class vehicles implements Serializable {
	
	public String vehicletypename;
	public String vehicletypeid;
	public String vehicletypepyjx;
	public String vehicletypeurl;
	public String vehicleid;
	public String vehiclelicense;

	
	public String stationname;
	public String rooms;
	public String seats;
	public String doors;
	public String vehiclecolorname;
	public String gearshiftname;
	public String energytypename;
	public String mileage;
	public String stationid;
	public String stationaddress;
	/**
	 * The three lists stay null until assigned, so callers must check before iterating.
	 */
	public List<Rentprices> rentprices;
	public List<limitperiods> limitperiods;
	public List<reserveperiods> reserveperiods;
	
	public String getVehicletypeid() {
		return vehicletypeid;
	}
	public void setVehicletypeid(String vehicletypeid) {
		this.vehicletypeid = vehicletypeid;
	}
	public String getVehicletypepyjx() {
		return vehicletypepyjx;
	}
	public void setVehicletypepyjx(String vehicletypepyjx) {
		this.vehicletypepyjx = vehicletypepyjx;
	}
	public String getVehicletypename() {
		return vehicletypename;
	}
	public void setVehicletypename(String vehicletypename) {
		this.vehicletypename = vehicletypename;
	}
	public String getVehicletypeurl() {
		return vehicletypeurl;
	}
	public void setVehicletypeurl(String vehicletypeurl) {
		this.vehicletypeurl = vehicletypeurl;
	}
	public String getVehicleid() {
		return vehicleid;
	}
	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}
	public String getVehiclelicense() {
		return vehiclelicense;
	}
	public void setVehiclelicense(String vehiclelicense) {
		this.vehiclelicense = vehiclelicense;
	}
	public String getStationname() {
		return stationname;
	}
	public void setStationname(String stationname) {
		this.stationname = stationname;
	}
	public String getRooms() {
		return rooms;
	}
	public void setRooms(String rooms) {
		this.rooms = rooms;
	}
	public String getSeats() {
		return seats;
	}
	public void setSeats(String seats) {
		this.seats = seats;
	}
	public String getDoors() {
		return doors;
	}
	public void setDoors(String doors) {
		this.doors = doors;
	}
	public String getVehiclecolorname() {
		return vehiclecolorname;
	}
	public void setVehiclecolorname(String vehiclecolorname) {
		this.vehiclecolorname = vehiclecolorname;
	}
	public String getGearshiftname() {
		return gearshiftname;
	}
	public void setGearshiftname(String gearshiftname) {
		this.gearshiftname = gearshiftname;
	}
	public String getEnergytypename() {
		return energytypename;
	}
	public void setEnergytypename(String energytypename) {
		this.energytypename = energytypename;
	}

	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getStationid() {
		return stationid;
	}
	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getStationaddress() {
		return stationaddress;
	}
	public void setStationaddress(String stationaddress) {
		this.stationaddress = stationaddress;
	}

	public List<Rentprices> getRentprices() {
		return rentprices;
	}
	public void setRentprices(List<Rentprices> rentprices) {
		this.rentprices = rentprices;
	}

	public List<limitperiods> getLimitperiods() {
		return limitperiods;
	}
	public void setLimitperiods(List<limitperiods> limitperiods) {
		this.limitperiods = limitperiods;
	}

	public List<reserveperiods> getReserveperiods() {
		return reserveperiods;
	}
	public void setReserveperiods(List<reserveperiods> reserveperiods) {
		this.reserveperiods = reserveperiods;
	}

	}

	/**
	 * Price and charge unit are strings, so arithmetic needs parsing by the caller.
	 */
	public class Rentprices implements Serializable{
		public String rentaltypename;
		public String rentaltypecode;
		public String rentalprice;
		public String rentalchargeunitname;
		
		public String getRentaltypename() {
			return rentaltypename;
		}
		public void setRentaltypename(String rentaltypename) {
			this.rentaltypename = rentaltypename;
		}

		public String getRentaltypecode() {
			return rentaltypecode;
		}
		public void setRentaltypecode(String rentaltypecode) {
			this.rentaltypecode = rentaltypecode;
		}
		public String getRentalprice() {
			return rentalprice;
		}
		public void setRentalprice(String rentalprice) {
			this.rentalprice = rentalprice;
		}
		public String getRentalchargeunitname() {
			return rentalchargeunitname;
		}
		public void setRentalchargeunitname(String rentalchargeunitname) {
			this.rentalchargeunitname = rentalchargeunitname;
		}
	}
	
	/**
	 * Has the same five string fields as reserveperiods, but the two are separate types and are
	 * not interchangeable.
	 */
	public class limitperiods implements Serializable{ //可以取车的时限
		public String starttime;
		public String endtime;
		public String startpoint;
		public String endpoint;
		public String zeropoint;

		public String getStarttime() {
			return starttime;
		}
		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public String getEndtime() {
			return endtime;
		}
		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getStartpoint() {
			return startpoint;
		}
		public void setStartpoint(String startpoint) {
			this.startpoint = startpoint;
		}
		public String getEndpoint() {
			return endpoint;
		}
		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}
		public String getZeropoint() {
			return zeropoint;
		}
		public void setZeropoint(String zeropoint) {
			this.zeropoint = zeropoint;
		}
	}
	
	/**
	 * Values are stored as received, with no check that start precedes end.
	 */
	public class reserveperiods implements Serializable{ 	//租车时长
		public String starttime;
		public String endtime;
		public String startpoint;
		public String endpoint;
		public String zeropoint;
		public String getStarttime() {
			return starttime;
		}
		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}
		public String getEndtime() {
			return endtime;
		}
		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}
		public String getStartpoint() {
			return startpoint;
		}
		public void setStartpoint(String startpoint) {
			this.startpoint = startpoint;
		}
		public String getEndpoint() {
			return endpoint;
		}
		public void setEndpoint(String endpoint) {
			this.endpoint = endpoint;
		}
		public String getZeropoint() {
			return zeropoint;
		}
		public void setZeropoint(String zeropoint) {
			this.zeropoint = zeropoint;
		}
	}
	
	/**
	 * The field shares its name with the inner class vehicles; Java allows this because type names
	 * and variable names are resolved separately.
	 */
	public List<vehicles> vehicles;
	public String totalpage;
	public String errorcode;
}
