package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单可用优惠券: the getCoupon4OrderConfirm reply body, and also the chosen coupons that
 * OrderCouponsActivity hands back in a Bundle. The list starts empty, so coupons can be added to
 * a new instance.
 */
public class OrderCouponsbean implements Serializable {

	public List<Coupons> coupons = new ArrayList<Coupons>();

	public static class Coupons implements Serializable {
		public String couponno;
		/**
		 * Amounts are kept as strings; "0" as lowerLimitAmount means no minimum spend.
		 */
		public String amount;
		public String lowerLimitAmount;
		/**
		 * Times start with the date, "yyyy-MM-dd".
		 */
		public String effecttime;
		public String expiretime;
	}
}
