package com.welravel.skystore.services.platform.user.download;

/**
 * Eligible values to be set when POST'ing to the User Downloads API with a download status.
 */
public enum DownloadStateAPI {

    /**
     * The download has been started.
     */
    Start,

    /**
     * The download is in progress.
     */
    InProgress,

    /**
     * The download has successfully completed.
     */
    Complete,

    /**
     * The download failed to complete successfully.
     */
    Error,

}
