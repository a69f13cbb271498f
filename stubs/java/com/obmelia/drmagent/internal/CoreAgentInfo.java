// Stand-in for the DRM agent library's CoreAgentInfo, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

/** Filled in by the native layer at initialisation. */
public final class CoreAgentInfo {
    public String version;
    public String buildDate;

    public String getVersion() {
        return version;
    }

    public String getBuildDate() {
        return buildDate;
    }
}
