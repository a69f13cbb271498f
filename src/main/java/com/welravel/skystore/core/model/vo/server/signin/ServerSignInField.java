/*
 * Holds one sign-in form field as an id, a value and a captcha id; it can be created empty, from
 * three arguments, or through the nested Builder.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerSignInField {
    private String id;

    private String value;

    private String captchaid;

    public ServerSignInField() {
    }

    /**
     * Takes captchaid before value, unlike the field order and the builder, so new
     * ServerSignInField("pw", null, "abc") stores "abc" as the value.
     */
    public ServerSignInField(String id, String captchaid, String value) {
        this.id = id;
        this.captchaid = captchaid;
        this.value = value;
    }

    /**
     * Used only by Builder.build; unset builder fields come through as null.
     */
    private ServerSignInField(Builder builder) {
        id = builder.id;
        value = builder.value;
        captchaid = builder.captchaid;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getCaptchaid() {
        return captchaid;
    }

    public static class Builder {
        private String id;
        private String value;
        private String captchaid;

        public static Builder aServerSignInRequestField() {
            return new Builder();
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder captchaid(String captchaid) {
            this.captchaid = captchaid;
            return this;
        }

        public ServerSignInField build() {
            return new ServerSignInField(this);
        }
    }
}
