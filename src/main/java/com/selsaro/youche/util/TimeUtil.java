/*
 * Converts between date strings, Date, Calendar and epoch milliseconds using SimpleDateFormat
 * patterns, then builds day, hour and minute-window comparisons and relative display labels on top
 * of those conversions. Each method creates its own formatter in the default locale and time zone,
 * so no formatter state is shared between calls. Parse failures are caught and become null, 0 or
 * false, and the comparison methods rely on that instead of on exceptions.
 */
package com.selsaro.youche.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    
    public static String getDateParams() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Adds exactly 86,400,000 ms to now, so the result is this moment one day later, not the
        // start of tomorrow.
        long tomorrowMillis = System.currentTimeMillis() + (24 * 60 * 60 * 1000);
        String date = sdf.format(tomorrowMillis);
        return date;
    }
    
    /**
     * 把时间字符串转换成Calendar对象
     * 
     * @param timeStr
     * @param format yyyy-MM-dd
     * @return
     */
    public static Calendar strToCaleadar(String timeStr, String format) {
        // Stays null when either argument is empty or the text does not parse, so callers must
        // check for null.
        Calendar cal = null;
        if (!TextUtils.isEmpty(timeStr) && !TextUtils.isEmpty(format)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format);
                Date date = sdf.parse(timeStr);
                
                cal = Calendar.getInstance();
                cal.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return cal;
    }
    
    /**
     * 毫秒数转换为 对应的format格式 (yyyy年MM月dd日 hh:mm)
     * 
     * @param millisSecond
     * @param format
     * @return
     */
    public static String millisToString(long millisSecond, String format) {
        Date date = new Date(millisSecond);
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(date);
    }
    
    /**
     * 字符串时间转化为毫秒数
     * 
     * @param time
     * @param format
     * @return
     */
    public static long strToMillis(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            Date date = sdf.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * 把date 格式转化为另一个
     * 
     * @param date
     * @return
     */
    public static String strParesFormat(String date, String nowFormat, String targetFormat) {
        String target = null;
        try {
            // strToDate throws ParseException on bad input, which is caught so this method returns
            // null instead.
            target = dateToStr(strToDate(date, nowFormat), targetFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return target;
    }
    
    /**
     * 把字符串转换成date对象
     * 
     * @param dateStr
     * @param _flag yyyy-MM-dd HH:mm
     * @return
     * @throws ParseException
     */
    public static Date strToDate(String dateStr, String _flag) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat(_flag);
        return sf.parse(dateStr);
    }
    
    /**
     * 把date对象转换成字符串格式
     * 
     * @param date
     * @param _flag yyyy-MM-dd HH:mm
     * @return
     */
    public static String dateToStr(Date date, String _flag) {
        SimpleDateFormat sf = new SimpleDateFormat(_flag);
        return sf.format(date);
    }
    
    /**
     * 比较两个时间格式都为yyyy-MM-dd HH:mm:ss
     */
    public static boolean compareTime(String rootTime, String compareTime) {
        // Despite the name, this only tests whether both times fall on the same calendar day, with
        // both inputs in the second-precision pattern.
        return compareTimeIsSameDay(rootTime, "yyyy-MM-dd HH:mm:ss", compareTime, "yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * 比较两个时间是否为同一天
     * 
     * @param rootTime
     * @param compareTime
     * @return
     */
    public static boolean compareTimeIsSameDay(String rootTime, String rootTimeFormat, String compareTime,
            String compareTimeFormat) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(rootTime) && !TextUtils.isEmpty(compareTime)) {
            // Reducing both to yyyy-MM-dd drops the time of day, so equal strings mean the same
            // date; a parse failure yields null, which the emptiness check turns into false.
            String time1 = strParesFormat(rootTime, rootTimeFormat, "yyyy-MM-dd");
            String time2 = strParesFormat(compareTime, compareTimeFormat, "yyyy-MM-dd");
            if (!TextUtils.isEmpty(time1) && !TextUtils.isEmpty(time2)) {
                isSame = time1.equals(time2);
            }
        }
        return isSame;
    }
    
    /**
     * 比较两个时间是否为同一小时
     * 
     * @param rootTime
     * @param compareTime
     * @return
     */
    public static boolean compareTimeIsSameHour(String rootTime, String rootTimeFormat, String compareTime,
            String compareTimeFormat) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(rootTime) && !TextUtils.isEmpty(compareTime)) {
            // Only the hour field is kept, so 09:05 on one day and 09:50 on another both give 09
            // and count as the same hour.
            String time1 = strParesFormat(rootTime, rootTimeFormat, "HH");
            String time2 = strParesFormat(compareTime, compareTimeFormat, "HH");
            
            if (!TextUtils.isEmpty(time1) && !TextUtils.isEmpty(time2)) {
                isSame = time1.equals(time2);
            }
        }
        return isSame;
    }
    
    /**
     * 比较两个时间是否相差不超过minute分钟
     * 
     * @param rootTime
     * @param compareTime
     * @param minute
     * @return
     */
    public static boolean compareTimeIsSameTimeFrame(String rootTime, String rootTimeFormat, String compareTime,
            String compareTimeFormat, int minute) {
        boolean isSame = false;
        if (!TextUtils.isEmpty(rootTime) && !TextUtils.isEmpty(compareTime)) {
            // Unparseable input becomes 0, so two unparseable strings are 0 ms apart and the
            // method returns true.
            long compare1 = strToMillis(rootTime, rootTimeFormat);
            long compare2 = strToMillis(compareTime, compareTimeFormat);
            
            // The bound is inclusive: with minute 5 the limit is 300,000 ms, so times exactly five
            // minutes apart still match.
            if (Math.abs(compare1 - compare2) <= minute * 60 * 1000) {
                isSame = true;
            }
        }
        return isSame;
    }
    
    public static String getTime(Date date) {
        String todySDF = "今天 HH:mm";
        String yesterDaySDF = "昨天 HH:mm";
        String otherSDF = "M月d日 HH:mm";
        SimpleDateFormat sfd = null;
        String time = "";
        
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Date now = new Date();
        
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(now);
        // Moves the boundary to 00:00 today; seconds and milliseconds keep their current values.
        targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetCalendar.set(Calendar.MINUTE, 0);
        // after() is strict, so a date equal to the boundary falls to the yesterday check, while
        // future dates land in the today branch.
        if (dateCalendar.after(targetCalendar)) {
            sfd = new SimpleDateFormat(todySDF);
            time = sfd.format(date);
            return time;
        } else {
            // The boundary becomes 00:00 yesterday: at 14:00, a date at 23:10 the previous day is
            // after it and gets the yesterday label, while one two days back falls through to the
            // month-day pattern.
            targetCalendar.add(Calendar.DATE, -1);
            if (dateCalendar.after(targetCalendar)) {
                sfd = new SimpleDateFormat(yesterDaySDF);
                time = sfd.format(date);
                return time;
            }
        }
        
        sfd = new SimpleDateFormat(otherSDF);
        time = sfd.format(date);
        
        return time;
    }
    
    public static String getLatelyTime(String dateStr, String flag) {
        String time = null;
        // Returns null for an empty string or a parse failure; otherwise getTime builds the label.
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                Date date = strToDate(dateStr, flag);
                time = getTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }
    
    /**
     * 获取星座
     * 
     * @param month
     * @param day
     * @return
     */
    public static String getConstellation(Integer month, Integer day) {
        // Each name takes two characters and the first pair recurs at the end, giving 13 pairs, so
        // index 24 still has a pair to read.
        String constellation = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
        // Entry month-1 is the first day of that month that belongs to the next sign.
        final Integer[] dayArr = new Integer[] { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
        // Days before the cutoff step back one pair: month 1, day 10 gives 2 - 2 = 0 and reads
        // characters 0-1, day 25 gives 2 and reads 2-3, and month 12, day 25 gives 24 and reads
        // the final pair. A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        Integer num = month * 2 - (day < dayArr[month - 1] ? 2 : 0);
        return constellation.substring(num, num + 2) + "座";
    }
    
}
