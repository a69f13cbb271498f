// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

/** Takes the agent's log lines. */
public interface DRMLogCallback {
    void log(DRMLogLevel level, String tag, String message);
}
