/*
 * Request body that pairs a client time string with a list of offline playback positions. It is
 * built either through the public constructor or through the nested Builder. Jackson serializes
 * the annotated fields. Builder.updatePlaybackPosition sets both values in one call, and build()
 * then copies them into a new body.
 */
package com.welravel.skystore.models.user.entitlement;

import com.welravel.skystore.models.ResponseDtoBase;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UpdatePlaybackPositionBody extends ResponseDtoBase {
    @JsonProperty
    private final String clientTime;
    @JsonProperty
    private List<OfflinePositionsVO> offlinePositions;

    /**
     * Copies both Builder values. If updatePlaybackPosition was never called, both stay null.
     */
    private UpdatePlaybackPositionBody(Builder builder) {
        clientTime = builder.clientTime;
        offlinePositions = builder.offlinePositions;
    }

    public UpdatePlaybackPositionBody(String clientTime, List<OfflinePositionsVO> offlinePositions) {

        this.clientTime = clientTime;
        this.offlinePositions = offlinePositions;
    }

    public String getClientTime() {
        return clientTime;
    }

    @JsonGetter
    public List<OfflinePositionsVO> getOfflinePositions() {
        return offlinePositions;
    }

    public static class Builder {
        private String clientTime;
        private List<OfflinePositionsVO> offlinePositions;

        public static Builder aServerUpdatePlaybackPositionRequest() {
            return new Builder();
        }

        /**
         * Stores the list reference as given, without copying, and returns this so that build()
         * can be chained.
         */
        public Builder updatePlaybackPosition(String updateTime, List<OfflinePositionsVO> positions) {
            this.clientTime = updateTime;
            this.offlinePositions = positions;
            return this;
        }

        /**
         * Each call creates a new body from the Builder's current values.
         */
        public UpdatePlaybackPositionBody build() {
            return new UpdatePlaybackPositionBody(this);
        }
    }
}
