package com.welravel.skystore.core.controller.listener;

/**
 * Single callback asking the implementer to go to downloads.
 */
public interface StreamingDownloadsActionListener {
    void goToDownloads();
}
