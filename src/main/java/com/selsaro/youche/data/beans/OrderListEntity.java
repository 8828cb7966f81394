/*
 * Serializable holder for string totals and a list of Order summaries.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderListEntity implements Serializable {

    public String totalMileage; //累计里程
    public String totalOrderCount; //累计订单

    public ArrayList<Order> orders;

    public class Order implements Serializable {
        public String orderNo;
        /**
         * A String here, unlike the int orderStatus in OrderDetailEntity.
         */
        public String orderStatus; //订单状态

        public long orderAmount;
        public String orderStatusName; //订单状态名称
        public String vehicleTypeName;
        public String createTimeS;
        public String license;
    }
}
