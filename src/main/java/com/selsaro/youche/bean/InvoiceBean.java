/*
 * Invoice order list: an error code plus orders, each with an order number and a paid amount as
 * strings.
 */
package com.selsaro.youche.bean;

import java.util.List;

public class InvoiceBean {
	/**
	 * Orders is an inner, non-static class, so constructing one directly needs an enclosing
	 * instance, as in invoice.new Orders().
	 */
	public class Orders {

		private String orderno;
		private String payedamount;
		public String getOrderno() {
			return orderno;
		}
		public void setOrderno(String orderno) {
			this.orderno = orderno;
		}
		public String getPayedamount() {
			return payedamount;
		}
		public void setPayedamount(String payedamount) {
			this.payedamount = payedamount;
		}
		@Override
		public String toString() {
			return "Orders [orderno=" + orderno + ", payedamount="
					+ payedamount + "]";
		}
	}
	public String errorcode;
	public List<Orders> orders;
}
