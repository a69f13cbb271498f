// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

/** Ordered from quietest to most verbose: callers compare ordinals (level >= WARNING logs warnings). */
public enum DRMLogLevel {
    NONE,
    ERROR,
    WARNING,
    INFO,
    DETAIL
}
