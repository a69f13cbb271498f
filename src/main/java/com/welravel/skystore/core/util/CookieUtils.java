package com.welravel.skystore.core.util;

import android.webkit.CookieManager;

/**
 * Cookies the web views (sign-in pages) keep.
 */
public final class CookieUtils {

    private CookieUtils() {
    }

    /**
     * Forgets every cookie, so the next sign-in page starts without a session.
     */
    public static void clearAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
