/*
 * Exposes the name of one app-specific permission as a string constant.
 */
package com.elrarix.winebank;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elrarix.winebank.permission.JPUSH_MESSAGE";
    }
}
