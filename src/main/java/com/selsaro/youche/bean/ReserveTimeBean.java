package com.selsaro.youche.bean;

/**
 * One booked stretch on a car's time bar, as hours of the bar (see LimitTimeBean for the limited
 * stretches).
 */
public class ReserveTimeBean {

	/**
	 * Ints default to 0, so an unset start and end both read as 0.
	 */
	private int reserveStartTime;

	private int reserveEndTime;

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

	@Override
	public String toString() {
		return "ReserveTimeBean [reserveStartTime=" + reserveStartTime
				+ ", reserveEndTime=" + reserveEndTime + "]";
	}
}
