/*
 * Serializable holder for a station, its vehicles and its images. Each Vehicle nests its type,
 * rent prices and insurance info as inner classes, all Serializable. The coordinates are boxed
 * Doubles, unlike the primitive ones in StationEntity.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StationDetailEntity implements Serializable {

    public ArrayList<Vehicle> vehicles;  // 车辆列表

    public String stationId;
    public String stationName;
    public String address;
    public List<LocationEntity> electricFenceList; //车辆区域

    public long diffFee;
    public int isHaveCarTip;

    public int canRentalNum;
    public int retCarType;

    /**
     * Boxed, so a missing coordinate stays null rather than 0.0.
     */
    public Double longtitude;
    public Double latitude;

    public String activityDesc;

    public List<StationImgUrl> stationImgUrl;

    public class Vehicle implements Serializable {
        public int powerPercent; // 电量
        /**
         * Range values are strings in three places: mileage, maxMileAge and VehicleType.mileAge.
         */
        public String mileage; // 续航里程

        public RentPrice rentPrice;

        /**
         * true for an instance built through its constructor, unless something later overwrites
         * it.
         */
        public boolean isAddInsuranceFee = true;
        public String vehicleId; //车辆id
        public String license; // 车牌

        public InsuranceFee insuranceFee; // 保险费用信息

        public VehicleType vehicleType; // 车型信息

        public String maxMileAge; // 该车辆满油可骑行里程


        public class VehicleType implements Serializable {
            public String doors;
            public String imgUrl; // 品牌图片
            public String rooms;
            public String isRecommanded; // 是否推荐

            public String mileAge; // 满油最大可骑行里程
            public String seats;
            public String gearShiftName;

            public String vehicleTypeId; // 车型id
            public String vehicleTypeName; // 车型名
        }

        public class RentPrice implements Serializable {
            /**
             * Prices are longs. isDiscount is a boxed Integer, so it can be null when absent.
             */
            public long timeUnitPrice;
            public long startUnitPrice;
            public long mileageUnitPrice;

            public Integer isDiscount;
        }

        public class InsuranceFee implements Serializable {
            public String insuranceFee;
            public String name;

            public String id;
            public String belongOrgId;
            public String vehicleTypeId;
            public String vehicleTypeName;
        }
        
    }

    public class StationImgUrl implements Serializable {
        /**
         * The int field keeps its name mageId.
         */
        public int mageId; //站点图片Id
        public String imageUrl; //站点图片地址
    }
}
