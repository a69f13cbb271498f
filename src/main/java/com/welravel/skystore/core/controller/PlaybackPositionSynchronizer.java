/*
 * Contract for synchronizing playback positions using downloaded content.
 */
package com.welravel.skystore.core.controller;

public interface PlaybackPositionSynchronizer {
    void synchronizeUsingDownloads();
}
