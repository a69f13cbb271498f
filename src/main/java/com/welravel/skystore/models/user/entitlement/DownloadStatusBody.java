/*
 * Carries one download-status string as an immutable body extending ResponseDtoBase. It can be
 * made directly through the public constructor, or step by step through Builder, where
 * aServerDownloadStatusRequest() starts an empty builder and build() copies its value in.
 */
package com.welravel.skystore.models.user.entitlement;

import com.welravel.skystore.models.ResponseDtoBase;

public class DownloadStatusBody extends ResponseDtoBase {

    private final String downloadStatus;

    private DownloadStatusBody(Builder builder) {
        downloadStatus = builder.downloadStatus;
    }

    public DownloadStatusBody(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public static class Builder {
        private String downloadStatus;

        public static Builder aServerDownloadStatusRequest() {
            return new Builder();
        }

        /**
         * Returns the same builder so calls chain; a status never set stays null in the built
         * body.
         */
        public Builder downloadStatus(String downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public DownloadStatusBody build() {
            return new DownloadStatusBody(this);
        }
    }
}
