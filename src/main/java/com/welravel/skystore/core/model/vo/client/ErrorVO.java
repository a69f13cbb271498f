/*
 * Holds an immutable error description, made of message text, message id, error code and location
 * code, assembled through the nested Builder.
 */
package com.welravel.skystore.core.model.vo.client;

public class ErrorVO {

    private final String message;
    private final int messageId;
    private final int errorCode;
    private final int locationCode;

    /**
     * Copies the Builder's values at construction, so later Builder calls do not affect an
     * instance already built.
     */
    private ErrorVO(Builder builder) {
        this.message = builder.message;
        this.errorCode = builder.errorCode;
        this.locationCode = builder.locationCode;
        this.messageId = builder.messageId;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationCode() {
        return locationCode;
    }

    /**
     * Any value left unset stays at its default: null for the message, and 0 for the codes and the
     * message id.
     */
    public static class Builder {
        private String message;
        private int errorCode;
        private int locationCode;
        private int messageId;

        public static Builder anErrorVO() {
            return new Builder();
        }

        public Builder messageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder locationCode(int locationCode) {
            this.locationCode = locationCode;
            return this;
        }

        /**
         * Each call returns a new instance built from the Builder's current values.
         */
        public ErrorVO build() {
            return new ErrorVO(this);
        }
    }
}
