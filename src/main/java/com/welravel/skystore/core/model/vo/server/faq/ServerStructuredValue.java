/*
 * Holds one named piece of structured content: a display name, a slug to identify it and the
 * content itself as a single string.
 */
package com.welravel.skystore.core.model.vo.server.faq;

public class ServerStructuredValue {
    private String name;
    private String slug;
    private String value;

    public ServerStructuredValue(String name, String slug, String value) {
        this.name = name;
        this.slug = slug;
        this.value = value;
    }

    /**
     * Leaves name, slug and value null.
     */
    public ServerStructuredValue(){}

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getValue() {
        return value;
    }
}
