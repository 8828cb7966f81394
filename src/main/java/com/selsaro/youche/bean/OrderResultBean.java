/*
 * Holds the summary of a placed order: order number, renter, phone, station, vehicle type, planned
 * times and amount due. parseJson builds it from JSON text. Gson fills the private fields by
 * matching JSON keys to their names, so renaming a field changes which key it reads.
 */
package com.selsaro.youche.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class OrderResultBean {

	private String orderno;  // 订单编号
	private String customername; // 租车人姓名
	private String phone;  //租车人手机号
	private String getstationname; // 取车网点
	private String vehicletype;  //车型名称
	private String gettime; // 计划取车时间
	private String rettime;  //预计还车时间
	private String payamount; // 预计应付金额
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getGetstationname() {
		return getstationname;
	}
	public void setGetstationname(String getstationname) {
		this.getstationname = getstationname;
	}
	public String getVehicletype() {
		return vehicletype;
	}
	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}
	public String getGettime() {
		return gettime;
	}
	public void setGettime(String gettime) {
		this.gettime = gettime;
	}
	public String getRettime() {
		return rettime;
	}
	public void setRettime(String rettime) {
		this.rettime = rettime;
	}
	public String getPayamount() {
		return payamount;
	}
	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}

	@Override
	public String toString() {
		return "OrderResultBean [orderno=" + orderno + ", customername="
				+ customername + ", phone=" + phone + ", getstationname="
				+ getstationname + ", vehicletype=" + vehicletype + ", gettime="
				+ gettime + ", rettime=" + rettime + ", payamount=" + payamount
				+ "]";
	}
	/**
	 * Returns null for null or empty input, and for text that Gson rejects with
	 * JsonSyntaxException after the stack trace is printed. Otherwise it returns whatever fromJson
	 * produced.
	 */
	public static OrderResultBean parseJson(String json){
		if(TextUtils.isEmpty(json)){
			return null;
		}
		OrderResultBean orbean = null;
		try {
			orbean = new OrderResultBean();
			Gson gson = new Gson();
			// JSON keys with no matching field are ignored, and keys that are missing leave their
			// fields null.
			orbean = gson.fromJson(json, OrderResultBean.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			orbean = null;
		}
		return orbean;
	}
	
}
