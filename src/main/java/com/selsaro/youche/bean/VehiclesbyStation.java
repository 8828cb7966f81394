/*
 * Carries one page of vehicles at a station: a totalpage string and a list of Vehicles. Each
 * Vehicles entry describes one car, with its type, plate, seats, doors and color. It also nests
 * three lists: Rentprices for price options, and LimitPeriods and ReservePeriods for time windows.
 * The two period classes share the same five fields but are separate types, so code written for
 * one does not accept the other. Every class here implements Serializable and the nested ones are
 * static. That lets the whole graph be written with Java serialization, as long as the lists
 * themselves are serializable.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

public class VehiclesbyStation implements Serializable{

	/**
	 * Both fields are public and also have accessors, so either route reads the same value.
	 * vehicles starts null until it is assigned.
	 */
	public String totalpage;
	public List<Vehicles>vehicles;
	public String getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}
	public List<Vehicles> getVehicles() {
		return vehicles;
	}
	public void setVehicles(List<Vehicles> vehicles) {
		this.vehicles = vehicles;
	}
	
	@Override
	public String toString() {
		// Printing vehicles calls each Vehicles toString in turn, so the output grows with the
		// list size.
		return "VehiclesbyStationBody [totalpage=" + totalpage + ", vehicles="
				+ vehicles + "]";
	}
	/**
	 * Unlike the outer class, the fields here are private, so outside code reaches them only
	 * through the accessors.
	 */
	public static class Vehicles implements Serializable{

		/**
		 * doors, seats and rooms are ints and read as 0 when never set. That cannot be told apart
		 * from a real zero.
		 */
		private int doors; // 车门数

		/**
		 * reserveperiods, rentprices and limitperiods start null, so check them before looping.
		 */
		private List<ReservePeriods> reserveperiods;

		/**
		 * mileage is a string, so a caller needing a number has to parse it and handle text that
		 * is not numeric.
		 */
		private String mileage;// 易耗品里程
		private String vehiclecolorname;// 车身颜色
		private String gearshifname;// 变速器
		private List<Rentprices> rentprices;
		private String vehicletypename;// 车型
		private String vehicletypeid;// 车型ID
		private String vehicleid;// 车辆ID
		private String vehicletypeurl;// 车图片
		private String energytypename;// 動力类型
		private int seats;// 座位数
		private String vehicletypepyjx;// 车型拼音简写
		private List<LimitPeriods> limitperiods;
		private int rooms;// 车箱室数
		private String vehiclelicense;// 车牌

		/**
		 * Each vehicle carries its own station fields, and nothing here requires every vehicle in
		 * the list to share one station.
		 */
		private String stationname;
		private String stationaddress;
		private String stationid;
		/**
		 * supportauto is text, not a boolean, and its values are not interpreted anywhere here.
		 */
		private String supportauto;


		public String getSupportauto() {
			return supportauto;
		}
		public void setSupportauto(String supportauto) {
			this.supportauto = supportauto;
		}
		public int getDoors() {
			return doors;
		}
		public void setDoors(int doors) {
			this.doors = doors;
		}

		/**
		 * List getters return the stored list itself, not a copy, so changes a caller makes to it
		 * show up in this object.
		 */
		public List<ReservePeriods> getReserveperiods() {
			return reserveperiods;
		}
		public String getStationname() {
			return stationname;
		}
		public void setStationname(String stationname) {
			this.stationname = stationname;
		}
		public String getStationaddress() {
			return stationaddress;
		}
		public void setStationaddress(String stationaddress) {
			this.stationaddress = stationaddress;
		}
		public void setReserveperiods(List<ReservePeriods> reserveperiods) {
			this.reserveperiods = reserveperiods;
		}

		public String getMileage() {
			return mileage;
		}
		

		public String getStationid() {
			return stationid;
		}
		public void setStationid(String stationid) {
			this.stationid = stationid;
		}
		public void setMileage(String mileage) {
			this.mileage = mileage;
		}

		public String getVehiclecolorname() {
			return vehiclecolorname;
		}

		public void setVehiclecolorname(String vehiclecolorname) {
			this.vehiclecolorname = vehiclecolorname;
		}

		public String getGearshifname() {
			return gearshifname;
		}

		public void setGearshifname(String gearshifname) {
			this.gearshifname = gearshifname;
		}

		public List<Rentprices> getRentprices() {
			return rentprices;
		}

		public void setRentprices(List<Rentprices> rentprices) {
			this.rentprices = rentprices;
		}

		public String getVehicletypename() {
			return vehicletypename;
		}

		public void setVehicletypename(String vehicletypename) {
			this.vehicletypename = vehicletypename;
		}

		public String getVehicletypeid() {
			return vehicletypeid;
		}

		public void setVehicletypeid(String vehicletypeid) {
			this.vehicletypeid = vehicletypeid;
		}

		public String getVehicleid() {
			return vehicleid;
		}

		public void setVehicleid(String vehicleid) {
			this.vehicleid = vehicleid;
		}

		public String getVehicletypeurl() {
			return vehicletypeurl;
		}

		public void setVehicletypeurl(String vehicletypeurl) {
			this.vehicletypeurl = vehicletypeurl;
		}

		public String getEnergytypename() {
			return energytypename;
		}

		public void setEnergytypename(String energytypename) {
			this.energytypename = energytypename;
		}

		public int getSeats() {
			return seats;
		}

		public void setSeats(int seats) {
			this.seats = seats;
		}

		public String getVehicletypepyjx() {
			return vehicletypepyjx;
		}

		public void setVehicletypepyjx(String vehicletypepyjx) {
			this.vehicletypepyjx = vehicletypepyjx;
		}

		public List<LimitPeriods> getLimitperiods() {
			return limitperiods;
		}

		public void setLimitperiods(List<LimitPeriods> limitperiods) {
			this.limitperiods = limitperiods;
		}

		public int getRooms() {
			return rooms;
		}

		public void setRooms(int rooms) {
			this.rooms = rooms;
		}

		public String getVehiclelicense() {
			return vehiclelicense;
		}

		public void setVehiclelicense(String vehiclelicense) {
			this.vehiclelicense = vehiclelicense;
		}

		/**
		 * Prints every field and then every getter result, which repeats the same values. It ends
		 * with the class, the hash code and Object's own toString. The nested lists print through
		 * their elements' toString methods.
		 */
		@Override
		public String toString() {
			return "Vehicles [doors=" + doors + ", reserveperiods="
					+ reserveperiods + ", mileage=" + mileage
					+ ", vehiclecolorname=" + vehiclecolorname
					+ ", gearshifname=" + gearshifname + ", rentprices="
					+ rentprices + ", vehicletypename=" + vehicletypename
					+ ", vehicletypeid=" + vehicletypeid + ", vehicleid="
					+ vehicleid + ", vehicletypeurl=" + vehicletypeurl
					+ ", energytypename=" + energytypename + ", seats=" + seats
					+ ", vehicletypepyjx=" + vehicletypepyjx + ", limitperiods="
					+ limitperiods + ", rooms=" + rooms + ", vehiclelicense="
					+ vehiclelicense + ", getDoors()=" + getDoors()
					+ ", getReserveperiods()=" + getReserveperiods()
					+ ", getMileage()=" + getMileage()
					+ ", getVehiclecolorname()=" + getVehiclecolorname()
					+ ", getGearshifname()=" + getGearshifname()
					+ ", getRentprices()=" + getRentprices()
					+ ", getVehicletypename()=" + getVehicletypename()
					+ ", getVehicletypeid()=" + getVehicletypeid()
					+ ", getVehicleid()=" + getVehicleid()
					+ ", getVehicletypeurl()=" + getVehicletypeurl()
					+ ", getEnergytypename()=" + getEnergytypename()
					+ ", getSeats()=" + getSeats()
					+ ", getVehicletypepyjx()=" + getVehicletypepyjx()
					+ ", getLimitperiods()=" + getLimitperiods()
					+ ", getRooms()=" + getRooms() + ", getVehiclelicense()="
					+ getVehiclelicense() + ", getClass()=" + getClass()
					+ ", hashCode()=" + hashCode() + ", toString()="
					+ super.toString() + "]";
		}

	}

	/**
	 * One rental price option. rentalprice is text, and rentaltypecode and rentaltypename are kept
	 * separately with no check that they match. Public fields and accessors reach the same
	 * storage.
	 */
	public static class Rentprices implements Serializable{
		public String rentalchargeunitname;
		public String rentalprice;
		public String rentaltypecode;
		public String rentaltypename;

		public String getRentalchargeunitname() {
			return rentalchargeunitname;
		}

		public void setRentalchargeunitname(String rentalchargeunitname) {
			this.rentalchargeunitname = rentalchargeunitname;
		}

		public String getRentalprice() {
			return rentalprice;
		}

		public void setRentalprice(String rentalprice) {
			this.rentalprice = rentalprice;
		}

		public String getRentaltypecode() {
			return rentaltypecode;
		}

		public void setRentaltypecode(String rentaltypecode) {
			this.rentaltypecode = rentaltypecode;
		}

		public String getRentaltypename() {
			return rentaltypename;
		}

		public void setRentaltypename(String rentaltypename) {
			this.rentaltypename = rentaltypename;
		}

		@Override
		public String toString() {
			return "Rentprices [rentalchargeunitname=" + rentalchargeunitname
					+ ", rentalprice=" + rentalprice + ", rentaltypecode="
					+ rentaltypecode + ", rentaltypename=" + rentaltypename
					+ "]";
		}

	}

	/**
	 * Same fields as ReservePeriods, but the types are not related by inheritance. Converting one
	 * to the other means copying each field.
	 */
	public static class LimitPeriods implements Serializable{
		/**
		 * The int and string forms of each bound are set separately, and nothing here keeps them
		 * consistent.
		 */
		private int endpoint;// 时段结束时间（24小时值）
		private String endtime;// 时段结束时间
		private int startpoint;// 时段开始时间（24小时值）
		private String starttime;// 时段开始时间
		/**
		 * zeropoint is stored as given and is not interpreted anywhere in this class.
		 */
		private int zeropoint;// 零点标识

		public int getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(int endpoint) {
			this.endpoint = endpoint;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public int getStartpoint() {
			return startpoint;
		}

		public void setStartpoint(int startpoint) {
			this.startpoint = startpoint;
		}

		public String getStarttime() {
			return starttime;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public int getZeropoint() {
			return zeropoint;
		}

		public void setZeropoint(int zeropoint) {
			this.zeropoint = zeropoint;
		}

		@Override
		public String toString() {
			return "LimitPeriods [endpoint=" + endpoint + ", endtime=" + endtime
					+ ", startpoint=" + startpoint + ", starttime=" + starttime
					+ ", zeropoint=" + zeropoint + "]";
		}

	}

	/**
	 * Mirrors LimitPeriods field for field. The int fields default to 0 when unset, so an unset
	 * startpoint or endpoint cannot be told apart from hour 0.
	 */
	public static class ReservePeriods implements Serializable{
		private int endpoint;// 时段结束时间（24小时值）
		private String endtime;// 时段结束时间
		private int startpoint;// 时段开始时间（24小时值）
		private String starttime;// 时段开始时间
		private int zeropoint;// 零点标识

		public int getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(int endpoint) {
			this.endpoint = endpoint;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public int getStartpoint() {
			return startpoint;
		}

		public void setStartpoint(int startpoint) {
			this.startpoint = startpoint;
		}

		public String getStarttime() {
			return starttime;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public int getZeropoint() {
			return zeropoint;
		}

		public void setZeropoint(int zeropoint) {
			this.zeropoint = zeropoint;
		}

		/**
		 * Prints the int and text bounds side by side, which helps spot entries where the two
		 * disagree.
		 */
		@Override
		public String toString() {
			return "ReservePeriods [endpoint=" + endpoint + ", endtime="
					+ endtime + ", startpoint=" + startpoint + ", starttime="
					+ starttime + ", zeropoint=" + zeropoint + "]";
		}

	}
}
