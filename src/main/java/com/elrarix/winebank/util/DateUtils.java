/*
 * Turns server timestamps given as strings of Unix seconds into local-time text using a fixed
 * pattern.
 */
package com.elrarix.winebank.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时间（Unix秒）转显示文字
 */
public class DateUtils {

    // 秒杀场次开始时间，如 "10:00"
    public static String timeMinute(String time) {
        return format(time, "HH:mm");
    }

    // 支付时间，如 "2017-11-11 10:00:00"
    public static String timedate(String time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    private static String format(String time, String pattern) {
        if (time == null || "".equals(time.trim())) {
            return "";
        }
        // Seconds are multiplied by 1000 because Date expects milliseconds; for example, "90"
        // becomes 90000 ms. A non-numeric string throws NumberFormatException.
        long seconds = Long.parseLong(time.trim());
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }
}
