/*
 * Serializable holder for an area's name, its points as one string, and a long fee.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;

public class ReturnCarAreaEntity implements Serializable {

  public long retVehicleFee;
  public String areaName; //区域名称
  public String serviceAreaPoints; //服务区域

}
