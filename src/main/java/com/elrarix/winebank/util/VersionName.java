/*
 * Static comparison of dotted version names, used to decide which of two versions is newer.
 */
package com.elrarix.winebank.util;

/**
 * 版本号比较：按"."分段逐段比数值（1.10 比 1.9 新）；缺少的段或非数字的段按0算
 */
public class VersionName {

    /** 大于0表示a比b新 */
    public static int compare(String a, String b) {
        // A null version is treated as having no segments, so it compares equal to "0".
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Example: "1.10" against "1.9" gives 1-1=0 and then 10-9=1, so the result is 1; "2"
            // against "2.0.0" returns 0.
            int d = part(x, i) - part(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        // Only segments of one to nine digits are parsed, so Integer.parseInt cannot overflow; a
        // segment like "1a" or a ten-digit one counts as 0.
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }
}
