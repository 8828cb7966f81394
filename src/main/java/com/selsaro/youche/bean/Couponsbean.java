/*
 * One page of coupons from a query, with the page count and error code as strings. Each coupon
 * carries its dates, amount, lower limit, and nested lists of the organizations and vehicle types
 * it applies to.
 */
package com.selsaro.youche.bean;

import java.util.List;

public class Couponsbean {
	public class Coupons {
		public class  CouponOrgs {
			public String orgName;
			public String orgId;
		}
		public class VehicleTypes{
			public String typeValue;
			public String vehicleTypeName;
		}
		public String effecttime;
		public String amount;
		public String couponno;
		public String lowerLimitAmount;
		public String expiretime;
		public List<CouponOrgs> couponOrgs;
		public List<VehicleTypes> vehicleTypes;
	}
	public String totalpage;
	public List<Coupons> coupons;
	public String errorcode;
}
