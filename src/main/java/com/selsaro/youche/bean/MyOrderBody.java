/*
 * Holds one page of the customer's orders from the getmyorder reply, with the page count and each
 * order's fields as strings.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的订单: the getmyorder reply body, one page of orders.
 */
public class MyOrderBody implements Serializable {

	/**
	 * Public as well as behind getters; both read the same value.
	 */
	public String totalpage;
	/**
	 * Null when the reply has no orders key.
	 */
	public List<Orders> orders;

	public String getTotalpage() {
		return totalpage;
	}

	public List<Orders> getOrders() {
		return orders;
	}

	@Override
	public String toString() {
		return "MyOrderBody [totalpage=" + totalpage + ", orders=" + orders + "]";
	}

	public static class Orders implements Serializable {
		private String orderid;
		private String orderno;
		private String orderstatusname;
		/**
		 * Creation time as the server's string, unparsed.
		 */
		private String createtime;

		public String getOrderid() {
			return orderid;
		}

		public String getOrderno() {
			return orderno;
		}

		public String getOrderstatusname() {
			return orderstatusname;
		}

		public String getCreatetime() {
			return createtime;
		}

		@Override
		public String toString() {
			return "Orders [orderid=" + orderid + ", orderno=" + orderno + ", orderstatusname="
					+ orderstatusname + ", createtime=" + createtime + "]";
		}
	}
}
