/*
 * Serializable holder for a station's id, coordinates, counts, fee and fence points. Coordinates
 * are primitive doubles, so unset values read 0.0.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;
import java.util.List;

public class StationEntity implements Serializable {

    public String id; //网点id
    public double longtitude;
    public double latitude;

    public long diffFee;

    public int canRentalNum;
    public int plusRentalNum;

    public String stationName;
    public String stationAddress;
    public int retCarType;

    public List<LocationEntity> electricFenceList; //车辆区域
}
