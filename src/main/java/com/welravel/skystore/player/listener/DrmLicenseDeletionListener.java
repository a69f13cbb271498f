package com.welravel.skystore.player.listener;

/**
 * The listener interface for receiving drmLicenseDeletion events.
 */
public interface DrmLicenseDeletionListener {

    /**
     * Method used to notify that the license deletion finished.
     */
    void onLicenseDeletionFinished();
}
