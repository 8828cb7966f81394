/*
 * Result of a successful order submission: customer, pickup station and time, order number, phone,
 * return time, pay amount and vehicle type, all as strings. The fields are public and also have
 * getters and setters. Being Serializable lets it be put into an Intent or Bundle.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

/**
 * 提交订单成功返回实体
 *
 */
public class CommitOrderBean implements Serializable{
	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
	 * renaming a field makes previously serialized instances unreadable.
	 */
	public String errorcode;
	public String customername;
	public String getstationname;
	public String gettime;
	public String orderno;
	public String phone;
	public String rettime;
	public String payamount; //维护金额
	public String vehicletype;
	
	@Override
	public String toString() {
		return "CommitOrderBean [errorcode=" + errorcode + ", customername="
				+ customername + ", getstationname=" + getstationname
				+ ", gettime=" + gettime + ", orderno=" + orderno
				+ ", payamount=" + payamount + ", phone=" + phone
				+ ", rettime=" + rettime + ", vehicletype=" + vehicletype + "]";
	}

	/**
	 * The getters and setters touch the same public fields, so direct field access and accessor
	 * calls always agree.
	 */
	public String getErrorcode() {
		return errorcode;
	}
	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getGetstationname() {
		return getstationname;
	}
	public void setGetstationname(String getstationname) {
		this.getstationname = getstationname;
	}
	public String getGettime() {
		return gettime;
	}
	public void setGettime(String gettime) {
		this.gettime = gettime;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getPayamount() {
		return payamount;
	}
	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRettime() {
		return rettime;
	}
	public void setRettime(String rettime) {
		this.rettime = rettime;
	}
	public String getVehicletype() {
		return vehicletype;
	}
	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}
	
}
