package com.welravel.skystore.core.model.vo.server.legal;

/**
 * A named text as the server sends it (a legal page, the compatible devices text).
 */
public class ServerTextValue {
    private String name;
    private String value;

    private ServerTextValue() {
    }

    public ServerTextValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
