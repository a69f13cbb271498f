/*
 * Declares storage queries for judging whether a download of a given duration and quality fits in
 * available space.
 */
package com.welravel.skystore.core.model.checker;

import java.util.List;

public interface MemoryChecker {
    long getRequiredMemoryFor(long videoDuration, boolean downloadHD);
    List<Long> getAvailableStorageSpaces();
    long getAvailableStorageSpace(boolean onExternalStorage);
    boolean isExternalStorageConnected();
}
