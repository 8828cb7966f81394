/*
 * Serializable holder for one station's counts, address, coordinates, fence points and flags.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class OperateCarEntity implements Serializable {

    public int vehicleNum; //停车桩可停车辆
    public int parkingNum; //非停车桩可停车辆
    public int pileNum; //总共停车桩

    public boolean canWalking; //可否步行

    public String stationAddress; //停车桩地址
    public String stationName;

    public long distance; //站点到中心距离 米
    public int plusRentalNum;
    public int canRentalNum;

    public int avlPileNum;
    public int avlVehicleNum;

    /**
     * The station's own coordinates, kept apart from vehicleLongitude and vehicleLatitude below.
     */
    public double longtitude;
    public double latitude;
    public String orgId;
    public long id;
    public int areaId;
    public boolean preset;
    public String stationCode;
    public String stationType;
    public String stationImgUrl;
    public long diffFee;
    /**
     * The fence is a list of LocationEntity points, while stationAreaPoints holds an area as a
     * single string.
     */
    public ArrayList<LocationEntity> electricFenceList; //车辆区域
    public String pyjx;
    public String stationAreaPoints;

    public double vehicleLongitude;
    public double vehicleLatitude;

    public String appAnotationImgUrl;

    //私桩信息START
    public String phone;
    public int belongOrgId; //私桩机构Id
    //私桩信息END

    public int tipCode;
    public String distanceDesc;
    /**
     * Primitive fields, so absent values read false, 0 or 0.0 rather than null.
     */
    public boolean isGuarding;
    public String noTootingStartTime;
    public String noTootingEndTime;
    public String retCarType;

}
