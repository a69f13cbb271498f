/*
 * Wraps a single ServerFaqDetail under a content field, giving the FAQ detail an extra content
 * level of nesting.
 */
package com.welravel.skystore.core.model.vo.server.faq;

public class ServerFaqDetailContent {
    private ServerFaqDetail content;

    public ServerFaqDetailContent(ServerFaqDetail content) {
        this.content = content;
    }

    public ServerFaqDetailContent(){}

    public ServerFaqDetail getContent() {
        return content;
    }
}
