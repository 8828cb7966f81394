package com.selsaro.youche.bean;

/**
 * One booked stretch on a car's time bar: the reserve start and end of {@link Time}, as minutes
 * from midnight of the bar's first day (see LimitTimeBean for the limited stretches).
 */
public class ReserveTimeBean extends Time {
}
