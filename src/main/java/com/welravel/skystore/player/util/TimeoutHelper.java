/*
 * Holds two shared timeout constants, one for opening a source and one for the DRM agent module.
 */
package com.welravel.skystore.player.util;

public class TimeoutHelper {
    public static final int SOURCE_OPEN_TIMEOUT = 15000;
    public static final int DRM_AGENT_MODULE_TIMEOUT = 30000;
}
