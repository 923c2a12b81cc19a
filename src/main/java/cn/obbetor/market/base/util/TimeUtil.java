/*
 * Formats epoch milliseconds with a new SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package cn.obbetor.market.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    public static final String FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    private TimeUtil() {
    }
    
    public static String format(String pattern, long timeMillis){
    	return new SimpleDateFormat(pattern).format(new Date(timeMillis));
    }

}
