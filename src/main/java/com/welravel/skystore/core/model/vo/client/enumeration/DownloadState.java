/*
 * Nine data-free download states, from queued and downloading to downloaded, failed or corrupted.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

public enum DownloadState {

    DOWNLOADING,
    QUEUED,
    PAUSED,
    WAITING_FOR_NETWORK,
    WAITING_FOR_LOCALE,
    INTERRUPTED,
    FAILED,
    DOWNLOADED,
    CORRUPTED,
    ;
}
