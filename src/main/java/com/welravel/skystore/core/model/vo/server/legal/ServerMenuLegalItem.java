/*
 * Holds a legal menu entry as a single ServerTextValue content, read through getContent.
 */
package com.welravel.skystore.core.model.vo.server.legal;

public class ServerMenuLegalItem {
    private ServerTextValue content;

    private ServerMenuLegalItem(){}

    public ServerMenuLegalItem(ServerTextValue content) {
        this.content = content;
    }

    public ServerTextValue getContent() {
        return content;
    }
}
