/*
 * Single callback for a concurrency failure, with no arguments passed.
 */
package com.welravel.skystore.core.controller.listener;

public interface PlaybackPositionUpdaterListener {

    void onConcurrencyFail();
}
