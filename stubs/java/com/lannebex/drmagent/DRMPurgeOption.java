// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public enum DRMPurgeOption {
    ALL,
    LICENSES,
    EXPIRED_LICENSES,
    CACHED_MEDIA,
    POOLED_OBJECT_INSTANCES
}
