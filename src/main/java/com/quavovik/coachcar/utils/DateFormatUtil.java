/*
 * Converts between epoch times held as seconds and display strings using SimpleDateFormat patterns
 * in the device's default time zone. Each formatter multiplies its seconds argument by 1000 to get
 * the milliseconds Date expects, and each parser divides the parsed milliseconds by 1000 and casts
 * to int. Every method makes a new SimpleDateFormat, so no formatter state is shared between
 * calls.
 */
package com.quavovik.coachcar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateFormatUtil {
    //显示：08月14日
    public static String formatMD(long time) {
        // Example: 0 seconds formats as 01月01日 when the default zone is UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        return dateFormat.format(new Date(time * 1000));
    }

    //显示：2016-08-08 20:08
    public static String formatYMD(long time) {
        // kk is the 1–24 hour field, so the hour after midnight prints as 24 rather than 00; the
        // other kk patterns in this class behave the same way.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        return dateFormat.format(new Date(time * 1000));
    }

    //显示：2016年08月18日  00:00
    public static String formatYearMonthDay(long time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  kk:mm");
        return dateFormat.format(new Date(time * 1000));
    }

    //显示：2016-08-08  20:08
    public static String formatYearM(long time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  kk:mm");
        return dateFormat.format(new Date(time * 1000));
    }

    //显示：2016-08-08
    public static String formatYearMD(long time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(time * 1000));
    }

    //String 转 int（秒）
    public static int parseDateToInt(String string) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        Date date = null;
        // Stays 0 when parsing fails, so callers receive 0 for unparseable input; the
        // ParseException is only printed, not rethrown.
        int seconds =0;
        try {
            date = sdf.parse(string);
            seconds =(int)(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    //String 时间（kk:mm）转 int 时间戳（秒，按 1970-01-01 当天计算）
    public static int parseHourMinuteToInt(String string){
        // With only hour and minute parsed, the date fields default to 1970-01-01, so the result
        // is seconds since the epoch for that time on that day in the default zone; for example
        // "01:30" gives 5400 when the zone is UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("kk:mm");
        Date date = null;
        int seconds =0;
        try {
            date = sdf.parse(string);
            seconds =(int)(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    //int 时间戳（秒）转 String：kk:mm
    public static String formatIntToHM(int time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm");
        return dateFormat.format(new Date(time * 1000));
    }
}
