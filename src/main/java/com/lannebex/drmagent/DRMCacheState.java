package com.lannebex.drmagent;

/**
 * Holds information about the cache state of a DRMContent (identified by an URI)
 * that has been asked for download (for later playback).
 */
public enum DRMCacheState {
    /**
     * Constants are compared with == in DRMCacheInfo.equals, so identity is what counts.
     */
    NONE,
    PARTIAL,
    COMPLETE
}
