package com.obmelia.drmagent.internal.analytics.countly;

import java.util.UUID;

/**
 * Wrapper class containing analytics session information.
 */
public class AnalyticsSession {

    /**
     * A random UUID generated for this analytics session.
     */
    static String SESSION_IDENTIFIER = UUID.randomUUID().toString();

}
