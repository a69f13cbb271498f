/*
 * Immutable value holding an entitlement id, asset id, timestamp and playback position, all as
 * strings. It can only be built through the nested Builder, whose setters chain and whose build()
 * copies the four values into the final fields.
 */
package com.welravel.skystore.models.user.entitlement;

import com.welravel.skystore.models.ResponseDtoBase;

public class OfflinePositionsVO extends ResponseDtoBase {

    private final String entitlementID;
    private final String assetID;
    private final String timestamp;
    private final String playbackPosition;

    private OfflinePositionsVO(Builder builder) {
        entitlementID = builder.entitlementID;
        assetID = builder.assetID;
        timestamp = builder.timestamp;
        playbackPosition = builder.playbackPosition;
    }

    public String getEntitlementID() {
        return entitlementID;
    }

    public String getAssetID() {
        return assetID;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPlaybackPosition() {
        return playbackPosition;
    }

    public static class Builder {
        private String entitlementID;
        private String assetID;
        private String timestamp;
        private String playbackPosition;

        /**
         * The public constructor and aOfflinePositionsVO() both give an empty builder.
         */
        public Builder() {
        }

        public static Builder aOfflinePositionsVO() {
            return new Builder();
        }

        /**
         * Despite the get prefix, each of these methods sets its value and returns the builder for
         * chaining; a value never set stays null in the built object.
         */
        public Builder getEntitlementID(String entitlementID) {
            this.entitlementID = entitlementID;
            return this;
        }

        public Builder getAssetID(String assetID) {
            this.assetID = assetID;
            return this;
        }

        public Builder getTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder getPlaybackPosition(String playbackPosition) {
            this.playbackPosition = playbackPosition;
            return this;
        }

        public OfflinePositionsVO build() {
            return new OfflinePositionsVO(this);
        }
    }
}
