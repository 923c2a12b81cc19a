/*
 * Formats millisecond timestamps as text by delegating to the base library's TimeUtil with fixed
 * patterns.
 */
package cn.obbetor.market.promotion.utils;

import java.util.Date;

/**
 * 时间格式化
 */
public class TimeUtil {

    public static final String YMD = "yyyy-MM-dd";

    public static String parseTime(String pattern, long time) {
        // The full package name is needed because this class has the same simple name, TimeUtil.
        return cn.obbetor.market.base.util.TimeUtil.format(pattern, time);
    }

    public static String getcurrentTimes() {
        return parseTime(cn.obbetor.market.base.util.TimeUtil.FORMAT_YYYY_MM_DD_HH_MM_SS,
                System.currentTimeMillis());
    }

    public static String parserTimeYMDHM(long time) {
        return parseTime("yyyy-MM-dd HH:mm", time);
    }

    public static String parserTimeYMDHM3(long time) {
        return parseTime("yyyy年MM月dd日 HH:mm", time);
    }

    /**
     * date must be non-null; the result is milliseconds since the epoch.
     */
    public static long getTimestamp(Date date) {
        return date.getTime();
    }
}
