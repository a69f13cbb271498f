// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.subtitles;

/** Only returned by DRMContent; no caller in the tree invokes a method of it. */
public interface SideloadedSubtitleManager {
}
