/*
 * Holds four int time values, a reserve window and a limit window, each with a start and an end.
 */
package com.selsaro.youche.bean;

public class Time {

	/**
	 * All four default to 0 until set. Nothing checks that a start comes before its end, or what
	 * unit the numbers use.
	 */
	private int reserveStartTime;
	private int reserveEndTime;
	private int limitStartTime;
	private int limitEndTime;
	public int getReserveStartTime() {
		return reserveStartTime;
	}
	public void setReserveStartTime(int reserveStartTime) {
		this.reserveStartTime = reserveStartTime;
	}
	public int getReserveEndTime() {
		return reserveEndTime;
	}
	public void setReserveEndTime(int reserveEndTime) {
		this.reserveEndTime = reserveEndTime;
	}
	public int getLimitStartTime() {
		return limitStartTime;
	}
	public void setLimitStartTime(int limitStartTime) {
		this.limitStartTime = limitStartTime;
	}
	public int getLimitEndTime() {
		return limitEndTime;
	}
	public void setLimitEndTime(int limitEndTime) {
		this.limitEndTime = limitEndTime;
	}
	@Override
	public String toString() {
		return "Time [reserveStartTime=" + reserveStartTime
				+ ", reserveEndTime=" + reserveEndTime + ", limitStartTime="
				+ limitStartTime + ", limitEndTime=" + limitEndTime + "]";
	}
}
