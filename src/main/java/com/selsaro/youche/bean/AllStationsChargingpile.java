/*
 * Empty class with no fields or methods.
 */
package com.selsaro.youche.bean;

public class AllStationsChargingpile {

}
