/*
 * Twelve data-free action constants covering buying, renting, playback, trailers, STB send,
 * refresh and download control.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

public enum Action {

    BUY,
    RENT,
    PLAY,
    PLAY_TRAILER,
    SEND_TO_STB,
    START_DOWNLOAD,
    PAUSE_DOWNLOAD,
    RESUME_DOWNLOAD,
    RESUME_DOWNLOAD_ON_3G,
    REFRESH,
    RETRY_DOWNLOAD,
    CANCEL_DOWNLOAD,
    ;
}
