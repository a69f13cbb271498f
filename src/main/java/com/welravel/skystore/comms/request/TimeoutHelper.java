/*
 * Holds shared timeout constants; getDefaultHttpTimeout supplies the 20000 ms initial timeout that
 * each request class gives Volley's retry policy.
 */
package com.welravel.skystore.comms.request;

public class TimeoutHelper {

    public static final int CONSTANT_TIMEOUT = 0;
    public static final int DEFAULT_HTTP_TIMEOUT = 20000;

    public static final int TRANSACTION_TIMEOUT = 60000;
    public static final int UPDATE_TIMEOUT = 10000;

    public static int getDefaultHttpTimeout() {
        return DEFAULT_HTTP_TIMEOUT;
    }

    public static final  int INFO_SCREEN_TIMEOUT = 3000;
}
