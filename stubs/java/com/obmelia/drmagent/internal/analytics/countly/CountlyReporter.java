// Stand-in for the DRM agent library's CountlyReporter, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.analytics.countly;

/** The agent's Countly reporter; nothing is sent, so there is nothing to shut down. */
public final class CountlyReporter {
    public static void shutdown() {
    }
}
