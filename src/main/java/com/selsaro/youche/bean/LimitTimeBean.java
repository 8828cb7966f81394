/*
 * Holds a start limit and an end limit as ints, with accessors and a toString.
 */
package com.selsaro.youche.bean;

public class LimitTimeBean {

	/**
	 * Being primitive, both limits read 0 until set.
	 */
	private int limitStartTime;

	private int limitEndTime;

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
		return "LimitTimeBean [limitStartTime=" + limitStartTime
				+ ", limitEndTime=" + limitEndTime + "]";
	}
}
