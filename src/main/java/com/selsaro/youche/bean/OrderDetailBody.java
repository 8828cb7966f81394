/*
 * Holds the details of one rental order as plain strings: identifiers, the renter, the vehicle,
 * pickup and return times, status codes and the fee breakdown. Each value sits in a public field
 * that also has a matching getter and setter, so callers can go either way and both touch the same
 * storage. Nothing here parses, checks or computes. Amounts, times and flags stay as text, so any
 * arithmetic or date handling needs the caller to convert them first. Every field is a String, so
 * the whole object can be written with Java serialization.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;

public class OrderDetailBody implements Serializable{

	public String orderid;// 订单ID
	public String orderno;// 订单号
	public String customername;// 租车人姓名
	public String license;// 车牌号
	public String getstationname;// 取车地点
	public String vehicletype;// 车型
	public String createtime;// 下单时间
	public String gettime;// 取车时间
	public String rettime;// 还车时间

	public String rentaltypename;// 租车方式（自取、送车上门等）
	/**
	 * paystatus keeps the raw code and paystatusname the text shown for it. Nothing here keeps the
	 * two in step, so setting one leaves the other unchanged.
	 */
	public String paystatus;// 支付状态
	public String paystatusname; // 支付状态名称
	/**
	 * This is stored as a string, not a boolean, so callers compare its text. A null field means
	 * no value was set.
	 */
	public String canappraise;// 是否可以评价
	public String orderstatus; // 订单状态
	/**
	 * amount, payamount, totalamount and payedamount are separate fields with no relation enforced
	 * here. Setting one never changes another.
	 */
	public String amount; // 合计费用

	public String phone; // 租车人号码
	public String payamount;// 应付
	public String gearshiftname;// 变速器
	public String vehicleimageurl;// 车型图片
	
	/**
	 * The itemised bill runs from totalamount down to additionalfee. These are independent
	 * strings, and the class never checks that the items add up to totalamount.
	 */
	public String totalamount;// 账单合计
	public String deposit;// 账单押金
	public String payedamount;// 已付 
	public String rentalamount;// 租车费 
	public String couponamount;// 优惠券 
	public String serviceamount;// 服务费 
	public String additionalfee;// 附加费 
	
	/**
	 * The accessors below just read or replace the public field of the same name, with no copying,
	 * trimming or null checks.
	 */
	public String getRentalamount() {
		return rentalamount;
	}
	public void setRentalamount(String rentalamount) {
		this.rentalamount = rentalamount;
	}
	public String getPayedamount() {
		return payedamount;
	}
	public void setPayedamount(String payedamount) {
		this.payedamount = payedamount;
	}
	public String getCouponamount() {
		return couponamount;
	}
	public void setCouponamount(String couponamount) {
		this.couponamount = couponamount;
	}
	public String getServiceamount() {
		return serviceamount;
	}
	public void setServiceamount(String serviceamount) {
		this.serviceamount = serviceamount;
	}
	public String getAdditionalfee() {
		return additionalfee;
	}
	public void setAdditionalfee(String additionalfee) {
		this.additionalfee = additionalfee;
	}
	public String getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}
	public String getDeposit() {
		return deposit;
	}
	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
	public String getVehicleimageurl() {
		return vehicleimageurl;
	}
	public void setVehicleimageurl(String vehicleimageurl) {
		this.vehicleimageurl = vehicleimageurl;
	}
	public String getGearshiftname() {
		return gearshiftname;
	}
	public void setGearshiftname(String gearshiftname) {
		this.gearshiftname = gearshiftname;
	}
	public String getPayamount() {
		return payamount;
	}
	public void setPayamount(String payamount) {
		this.payamount = payamount;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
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
	public String getLicense() {
		return license;
	}
	public void setLicense(String license) {
		this.license = license;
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
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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
	public String getRentaltypename() {
		return rentaltypename;
	}
	public void setRentaltypename(String rentaltypename) {
		this.rentaltypename = rentaltypename;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public String getPaystatusname() {
		return paystatusname;
	}
	public void setPaystatusname(String paystatusname) {
		this.paystatusname = paystatusname;
	}
	public String getCanappraise() {
		return canappraise;
	}
	public void setCanappraise(String canappraise) {
		this.canappraise = canappraise;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Field values are joined by string concatenation, so a null field appears as the text null.
	 * The result is for logging and display, not for parsing back.
	 */
	@Override
	public String toString() {
		return "OrderDetailBody [orderid=" + orderid + ", orderno=" + orderno
				+ ", customername=" + customername + ", license=" + license
				+ ", getstationname=" + getstationname + ", vehicletype="
				+ vehicletype + ", createtime=" + createtime + ", gettime="
				+ gettime + ", rettime=" + rettime + ", rentaltypename="
				+ rentaltypename + ", paystatus=" + paystatus
				+ ", paystatusname=" + paystatusname + ", canappraise="
				+ canappraise + ", orderstatus=" + orderstatus + ", amount="
				+ amount + ", phone=" + phone + ", payamount=" + payamount
				+ ", gearshiftname=" + gearshiftname + ", vehicleimageurl="
				+ vehicleimageurl + ", totalamount=" + totalamount
				+ ", deposit=" + deposit + "]";
	}
}
