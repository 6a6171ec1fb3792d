/*
 * Formats a double for display: two decimals rounded half-up, then trailing zeros removed, so
 * 2.005 gives "2.01" and 100.0 gives "100".
 */
package com.elrarix.winebank.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示：保留两位小数，去掉多余的0（12.0 -> 12，0.1+0.2 -> 0.3）
 */
public class DoubleTrans {

    public static String trans(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
