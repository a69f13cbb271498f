package com.welravel.skystore.core.model.vo.server.user.address;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One part of a validated address as the server sends it: its value and whether it is valid.
 */
public class ServerAddressValueObject {
    @JsonProperty("value")
    private String value;
    @JsonProperty("isValid")
    private boolean isValid;

    public ServerAddressValueObject(String value, boolean isValid) {
        this.value = value;
        this.isValid = isValid;
    }

    private ServerAddressValueObject() {
    }

    public String getValue() {
        return value;
    }

    public boolean isValid() {
        return isValid;
    }
}
