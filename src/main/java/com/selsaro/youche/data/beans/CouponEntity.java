/*
 * Serializable holder for one coupon's fields, with two string lists for vehicle types and
 * organisations.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponEntity implements Serializable {
    public String couponNo;
    public String batchId;
    public String customerId;
    public String name;

    /**
     * Dates, day counts, status and amount are kept as strings, so any arithmetic or comparison
     * needs parsing first.
     */
    public String expiretime;
    public String effecttime;
    public String effectDays;
    public String status;

    public String amount; //抵扣金额
    public String lowerLimitAmount;
    public String isSupportCharge;
    public String hasOrg;
    public String hasVehicleType;
    public String useStyle;
    public String cityAndVTypedesc;

    public ArrayList<String> vehicleTypes;
    public ArrayList<String> couponOrgs;
}
