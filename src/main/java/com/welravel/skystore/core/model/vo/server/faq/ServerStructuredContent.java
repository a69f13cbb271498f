/*
 * Wraps one ServerStructuredValue under a content field; the no-arg constructor leaves it null.
 */
package com.welravel.skystore.core.model.vo.server.faq;

public class ServerStructuredContent {
    private ServerStructuredValue content;

    public ServerStructuredContent(ServerStructuredValue content) {
        this.content = content;
    }

    public ServerStructuredContent(){}

    public ServerStructuredValue getContent() {
        return content;
    }
}
