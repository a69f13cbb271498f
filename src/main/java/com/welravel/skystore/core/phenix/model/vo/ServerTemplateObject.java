/*
 * Pairs a Template payload with its Meta status; both stay null when built with the empty
 * constructor.
 */
package com.welravel.skystore.core.phenix.model.vo;

public class ServerTemplateObject {

    private Template content;
    private Meta meta;

    public ServerTemplateObject() {
    }

    public ServerTemplateObject(final Template content, final Meta meta) {
        this.content = content;
        this.meta = meta;
    }

    public Template getContent() {
        return content;
    }

    public Meta getMeta() {
        return meta;
    }

}
