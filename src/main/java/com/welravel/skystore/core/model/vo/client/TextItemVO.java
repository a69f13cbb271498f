package com.welravel.skystore.core.model.vo.client;

/**
 * A named text from the server (a legal page, the compatible devices text).
 */
public class TextItemVO {
    private final String name;
    private final String value;

    public TextItemVO(String name, String value) {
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
