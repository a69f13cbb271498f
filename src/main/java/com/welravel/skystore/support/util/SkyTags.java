/*
 * Holds a shared log tag for network messages.
 */
package com.welravel.skystore.support.util;

public class SkyTags {
    public static final String NET_TAG = "SKY-NET";
}
