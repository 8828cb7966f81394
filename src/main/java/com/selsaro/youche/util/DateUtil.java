/*
 * Converts dates between strings, Date and Calendar, and derives display values: relative "今天/昨天"
 * labels, day gaps, durations, zodiac names and ages. Most methods build a SimpleDateFormat from a
 * pattern and use it once, and the string-to-string converters chain parseToDate into
 * parseToString. Parse failures are mostly printed and turned into null, false, zero or the
 * current date instead of being thrown, so callers must check results.
 */
package com.selsaro.youche.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DateUtil
 * @Description: 日期工具类
 *               获取当前时间：parseToString(new Date())
 *               getDate(日期)---只是当前日期格式：yyyy-MM-dd HH:mm:ss：2015-03-14 10:30:38
 *               parseToString(日期,"格式")---当前日期的转换
 *               parseToDate("抓取格式时间",
 *               "格式")----将抓取的格式时间转换为对应格式时间(返回Date类型)
 */
public class DateUtil {
	/**
	 * Shared by most methods, each of which replaces it with a new formatter before use, so it
	 * only ever holds the last pattern used.
	 */
	private static SimpleDateFormat sf = null;

	/**
	 * 获取系统时间 毫秒数
	 * 
	 * @return
	 */
	public static String getMillisecond() {
		// Returns the epoch milliseconds as a decimal string.
		return String.valueOf(System.currentTimeMillis());

	}

	/**
	 * 获取指定格式当前的日期 如：yyyy-MM-dd hh:mm:ss
	 * 
	 * @param formate
	 * @return
	 */
	public static String getDate(String formate) {
		// Patterns are case-sensitive: "hh" gives a 12-hour clock and "HH" a 24-hour one.
		sf = new SimpleDateFormat(formate);
		return sf.format(new Date());
	}

	/**
	 * 返回当前日期 格式:yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getDate() {
		return getDate("yyyy-MM-dd HH:mm:ss");
	}
	
	
	/**
     * 转换日期格式 --》 MM-dd HH:mm:ss
	 * @param date
	 * @return
	 */
	public static String parseToString(Date date){
		return parseToString(date,"MM-dd HH:mm:ss");
	}

	/**
	 * 将日期转为为具体格式
	 * 
	 * @param date
	 * @param formate
	 * @return
	 */
	public static String parseToString(Date date, String formate) {
		sf = new SimpleDateFormat(formate);
		return sf.format(date);
	}

	/**
	 * 将 MM-dd HH:mm:ss 格式时间转换为Date
	 * 
	 * @param data
	 * @return 
	 * @throws ParseException 
	 */
	public static java.util.Date parseToDate(String data) throws ParseException {
		// The pattern has no year, so the returned Date carries the formatter's default year, not
		// the current one.
		sf = new SimpleDateFormat("MM-dd HH:mm:ss");
		return sf.parse(data);
	}
	
	/**
	 * 将 yyyy-MM-dd 格式时间转换为Date
	 * 
	 * @param data
	 * @return 
	 * @throws ParseException 
	 */
	public static java.util.Date parseStrToDate(String data) throws ParseException {
		sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.parse(data);
	}
	
	/**
	 * Throws ParseException when the text does not begin with something matching the pattern.
	 */
	public static java.util.Date parseToDate(String data,String formate) throws ParseException {
		sf = new SimpleDateFormat(formate);
		return sf.parse(data);
	}
	
    /**
	 * 字符串类型转换
	 * @param time 2014-05-24 18:12:26
	 * @return
	 */
	public static String strParesToStr(String time,String nowFormate,String targetFormate){
		String strDate = null;
		try {
			// Returns null when time does not match nowFormate.
			java.util.Date date = parseToDate(time,nowFormate);
			strDate = parseToString(date,targetFormate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	/**
	 * 日期类型转换
	 * @param time
	 * @return
	 */
	public static String parseDateToStr(String time,String nowFormate,String targetFormate){
		String strDate = null;
		try {
			// Performs the same steps as strParesToStr, so both give identical results for
			// identical arguments.
			java.util.Date date = parseToDate(time,nowFormate);
			strDate = parseToString(date,targetFormate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return strDate;
	}
	
	/**
	 * 日期类型转换
	 * @param time 2014-05-24
	 * @return
	 */
	public static String parseDateToStr(String time,String targetFormate){
		// The date starts as the current moment, so an unparsable time formats as now instead of
		// failing.
		java.util.Date date = new java.util.Date();
		try {
			date = parseStrToDate(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parseToString(date,targetFormate);
	}
	
	public static String padZero(int value) {
		// Pads one-digit values: 7 gives "07", and 12 gives "12".
		return (value < 10 ? "0" : "") + value;
	}
	
	/**
	 * 
	 * @Description 获取当前月最后一天
	 */
	public static int getCurrentMonthLastDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		// roll changes only the day field and wraps within the month. Rolling day 1 back by one
		// therefore lands on the month's last day (28 to 31) without moving to the previous month.
		calendar.roll(Calendar.DATE, -1);// 日期回滚一天，也就是最后一天
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}
	
	/**
	 * 
	 * @Description 获取当前月第一天
	 */
	public static int getCurrentMonthFirstDay() {
		int firstDate = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);// 把日期设置为当月第一天
		// Always returns 1, because day 1 was just set.
		firstDate = calendar.get(Calendar.DATE);
		return firstDate;
	}
	
	/**
	 * 将秒数格式化为 "X小时Y分" 或 "Y分"
	 * 
	 * @param mSecond
	 * @return
	 * @return_type String
	 */
	public static String FinishTime(long mSecond) {
		StringBuilder sbBuilder = new StringBuilder();
		long mMinute;
		// Counts whole hours and drops leftover seconds under a minute. For example, 3725 gives 1
		// hour, then (3725 % 3600) / 60 = 2, so the result is "1小时2分". An input of 59 gives "0分".
		long mHour = mSecond / 3600;
		if (mHour >= 1) {
			sbBuilder.append(mHour).append("小时");
			mMinute = (mSecond % 3600) / 60;
			sbBuilder.append(mMinute).append("分");
		} else {
			mMinute = mSecond / 60;
			sbBuilder.append(mMinute).append("分");
		}
		return sbBuilder.toString();

	}
	
	/**
	 * 获取星座
	 * 
	 * @param month
	 * @param day
	 * @return
	 */
	public static String getConstellation(Integer month, Integer day) {
		// Each sign takes two characters. The table ends by repeating its first sign, so late
		// December can index past the twelfth pair.
		String constellation = "魔羯水瓶双鱼牡羊"
				+ "金牛双子巨蟹狮子"
				+ "处女天秤天蝎射手"
				+ "魔羯";
		Integer[] constellationEdgeDay = { 20, 19, 21, 21, 21, 22, 23, 23, 23,
				23, 22, 22 };
		// Index = month * 2, minus 2 when the day falls before that month's boundary day. Month 1,
		// day 15 gives 0, which is "魔羯". Month 3, day 25 has boundary 21, giving 6, which is "牡羊".
		// Month 12, day 25 has boundary 22, giving 24, the trailing "魔羯". A month outside 1 to 12
		// makes the array lookup throw.
		Integer num = month * 2 - (day < constellationEdgeDay[month - 1] ? 2 : 0);
		return (constellation.substring(num, num + 2)) + "座";

	}
	/**
	 * 根据出生年份计算年龄
	 * 
	 * @param year
	 * @return
	 * @return_type String
	 */
	public static String getAge(Integer year) {
		String nowYear = getDate("yyyy");
		// Compares calendar years only, so the result ignores whether the birthday has passed this
		// year.
		Integer age = Integer.parseInt(nowYear)-year;
		return String.valueOf(age)+"岁";
	}
	
	/**
	 * 获取第二天
	 * @param formate
	 * @return
	 */
	public static String geTtomorrowTime(String formate) {
		Calendar calendar = Calendar.getInstance();
		// add carries over into the next month or year when needed.
		calendar.add(Calendar.DATE, 1);
		sf = new SimpleDateFormat(formate);
		return sf.format(calendar.getTime());
	}
	
	/**
	 * 获取第二天当前时间
	 */
	public static String geTtomorrowTime() {
		Calendar calendar = Calendar.getInstance();
		// 加一天
		calendar.add(Calendar.DATE, 1);
		sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(calendar.getTime());
	}
	
	/**
	 * 获取时间对应格式时间
	 * 
	 * @param str
	 *            时间
	 * @param constantFormate
	 *            传入 格式（满足yyyy-MM-dd HH:mm:ss）
	 * @return
	 */
	public static String getTime(String str, String constantFormate) {
		String time = null;
		// Returns null for null or empty input, or for text that does not match the format.
		if (!TextUtils.isEmpty(str)) {
			try {
				Date date = parseToDate(str, constantFormate);
				time = getTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return time;
	}
	
	/**
	 * 获取时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getTime(Date date) {
		String todySDF = "今天 HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "M月d日 HH:mm";
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		SimpleDateFormat sfd = null;
		String time = null;
		/**
		 * 判断是否是今天
		 */
		java.util.Date now = new java.util.Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);
		// The threshold is today at 00:00, with the current seconds and milliseconds left as they
		// are. Any date after it, future dates included, is shown as "今天 HH:mm".
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		if (dateCalendar.after(targetCalendar)) {
			sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
			return time;
		} else {
			/**
			 * 判断是否是昨天
			 */
			targetCalendar.add(Calendar.DATE, -1);
			if (dateCalendar.after(targetCalendar)) {
				sfd = new SimpleDateFormat(yesterDaySDF);
				time = sfd.format(date);
				return time;
			}
			sfd = new SimpleDateFormat(otherSDF);
			time = sfd.format(date);
			return time;
		}
	}
	
	/**
	 * 比较是否在同一天
	 * 
	 * @param rootTime
	 *            被比较的时间
	 * @param rootTimeFormat
	 *            被比较时间的格式
	 * @param compareTime
	 *            比较时间
	 * @param compareTimeFormat
	 *            比较时间的格式
	 * @return
	 */
	public static boolean compareTime(String rootTime, String rootTimeFormat,String compareTime, String compareTimeFormat) {
		boolean isExisted = false;

		// An empty or null value on either side gives false.
		if (TextUtils.isEmpty(rootTime) || TextUtils.isEmpty(compareTime)) {
			return isExisted;
		}
		/**
		 * 转换日期格式
		 */
		String time1 = strParesToStr(rootTime, rootTimeFormat, "yyyy-MM-dd");
		String time2 = strParesToStr(compareTime, compareTimeFormat,"yyyy-MM-dd");

		if (TextUtils.isEmpty(time1) || TextUtils.isEmpty(time2)) {
			return isExisted;
		}
		if (time1.equals(time2)) {
			isExisted = true;
		}

		return isExisted;
	}
	
	/**
	 * 
	 * @param rootTime
	 *            被比较的时间
	 * @param compareTime
	 *            比较时间
	 * @return
	 */
	public static boolean compareTime(String rootTime, String compareTime) {
		// Both sides must be in yyyy-MM-dd HH:mm:ss form.
		return compareTime(rootTime, "yyyy-MM-dd HH:mm:ss", compareTime,
				"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 
	 * @param str1
	 *            时间 yyyy-MM-dd HH:mm
	 * @param str2
	 *            时间 yyyy-MM-dd HH:mm
	 * @return
	 * @throws Exception
	 */
	public static long getDistanceDays(String str1, String str2) throws Exception {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long diff = 0L;
		Date one;
		Date two;
		try {
			one = df.parse(str1);
			two = df.parse(str2);
			long time1 = one.getTime();
			long time2 = two.getTime();
			// The gap is taken as a magnitude, so argument order does not matter.
			if (time1 < time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			// Integer division truncates to whole days: a 36-hour gap gives 1, and 23 hours gives
			// 0. A parse failure leaves the result at 0.
			diff = diff / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}
	
	
	/**
	 * @param specifiedDay
	 *            yyyy-MM-dd HH:mm 传入日期加一天
	 * @return null when specifiedDay is not in that form
	 */
	public static String getSpecifiedDayAfter(String specifiedDay) { 
	    Calendar c = Calendar.getInstance(); 
	    Date date=null; 
	    try { 
	        date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(specifiedDay); 
	    } catch (ParseException e) { 
	        e.printStackTrace(); 
	        return null;
	    } 
	    c.setTime(date); 
	    int day=c.get(Calendar.DATE); 
	    // Calendar is lenient by default, so day + 1 past the month's end carries over; the 31st
	    // becomes the 1st of the next month, with hour and minute kept.
	    c.set(Calendar.DATE,day+1); 
	    String dayAfter=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()); 
	    return dayAfter; 
	} 
}
