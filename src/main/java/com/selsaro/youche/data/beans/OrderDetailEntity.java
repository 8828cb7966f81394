/*
 * Serializable holder for a single order: vehicle, stations, times, amounts, coordinates, state
 * history and applied activities. Money fields are mostly longs, and counts and flags are ints or
 * booleans. Only vehicleRooms and vehicleSeats are boxed, so they alone can stay null when unset.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailEntity implements Serializable {

    public long chargeAmount;
    public String vehicleTypeName;

    public String getTimeS; //取车时间
    public ArrayList<String> cancelReasons;
    public String vehicleTypeId; //车型ID
    public String vehicleID;

    public String orderNo;
    public String orderStatusName; // 订单状态
    public long couponAmount; //优惠券抵押金额元
    public String companyOrgId;
    public String imgUrl; //车品牌图片
    public ArrayList<State> state;

    public String stationName;
    public String stationAddress;
    public String retCarTimes;

    public long orderAmount;
    public int payState; // 0成功1失败2支付中

    /**
     * For example, a stored 150 works out to 150*1/100 = 1.5 yuan.
     */
    public long mileagePriceUnit; //租金单价, 即存储1元的值, 单位:分, 换算:金额*1/100=元'

    public double rentRunMiles;
    public double rentRunMilesMoney;
    public String rentUseTime; // 时间时长
    public long rentUseTimeMoney; // 时长费用
    public int startPrice; //起步价

    public String retStationName;
    public String retStationAddress;
    public long orgId; //机构ID

    public String retCarTimeS; //还车时间

    public boolean is_discount;  //是否享受优惠

    public long diffStationRetFee;
    public long insuranceFee; //保险费用

    public long reduceAmount;
    public long needPayDeposit;

    public String gearShiftName;
    public String license;
    public ArrayList<LocationEntity> vehicleLocations;

    /**
     * Boxed Integers, so a missing value stays null instead of 0.
     */
    public Integer vehicleRooms;
    public Integer vehicleSeats;
    public long timePriceUnit; //时间单价
    public ArrayList<ActivityHandler> activityHandlerParamList;

    public String servicePhone;
    public String retStationId;
    public String stationId; //网点ID

    public String createTimeS;

    public int rewardTip; //奖励提示 =-1的话，界面上出现递交照片的入口  2的话，就出现等待审核的入口; 1的话就出现审核通过

    /**
     * Two coordinate pairs: vehicleCur* for the vehicle, and the plain pair below, which is kept
     * separately.
     */
    public double vehicleCurLatitude;
    public double vehicleCurLongtitude;

    public double longtitude;
    public double latitude;

    public String expiredTime; //倒计时时间
    /**
     * An int here, while OrderListEntity.Order keeps orderStatus as a String.
     */
    public int orderStatus; //订单状态

    public int isPlusOrder;

    public long accountPayAmount;
    public long realPaidAmount;
    public long thirdRealPay; // 微信支付的金额

    /**
     * Amounts and limits are strings, while the two discount fields are doubles.
     */
    public class ActivityHandler implements Serializable {
        public int ruleId;
        public String activityNo; //活动号码
        public String activityType;
        public String activityDesc;

        public String startTime;
        public String endTime;
        public String reduceConditionAmount;
        public String totalReduceAmount;
        public String totalAmountDiscount;

        public String execedMilageUnitPrice; // 超额里程的单价（元/公里）
        public String maxMilage; // 活动最高可骑行里程
        public String maxOrderAmount; // 最多活动费用

        public double timeUnitPriceDiscount; // 时间单价折扣（-1不适用 0免费）
        public double milageUnitPriceDiscount; // 超额里程单价折扣（-1不适用 0免费）

        public boolean nightRent; // 是否支持昼免
    }

    /**
     * One entry in the order's state history, with an int state and a text remark.
     */
    public class State implements Serializable {
        public String stateTimeToString; //时间

        public String id;
        public String orderNo;
        public String license;
        public int state;
        public String remark; //描述
        public String operator;
    }
}
