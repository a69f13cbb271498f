/*
 * Contract for download notifications: progress for a DrmDownload with its speed, a paused state,
 * a placeholder, and a listener to register.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.core.model.vo.client.DrmDownload;

public interface DownloadNotifier {

    void showNotification(final DrmDownload download, long downloadSpeed);

    void setListener(final DownloadNotifierListener listener);

    void showPausedNotification();

    void showPlaceholderNotification();

}
