package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

/**
 * Stores the list and meta as given. The private constructor leaves both null.
 */
public class ServerPendingActionsContent {

    private ServerPendingActionsList content;

    private ServerMeta meta;

    public ServerPendingActionsContent(ServerPendingActionsList content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    private ServerPendingActionsContent() {

    }

    public ServerPendingActionsList getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
