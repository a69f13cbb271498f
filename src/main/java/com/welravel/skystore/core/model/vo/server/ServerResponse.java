/*
 * Pairs a ServerMeta with a ServerContent; with private fields and no setters, only reflection can
 * fill them.
 */
package com.welravel.skystore.core.model.vo.server;

public class ServerResponse {
    private ServerMeta meta;
    private ServerContent content;

    public ServerMeta getMeta() {
        return meta;
    }

    public ServerContent getContent() {
        return content;
    }
}
