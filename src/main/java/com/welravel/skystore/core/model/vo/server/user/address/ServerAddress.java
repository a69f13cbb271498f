/*
 * Holds an address response as its content plus a ServerMeta. Both are set once by the constructor
 * and only read afterwards, and the empty constructor leaves both null.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

public class ServerAddress {
    private ServerAddressContent content;
    private ServerMeta meta;

    public ServerAddress() {
    }

    public ServerAddress(ServerAddressContent content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    public ServerAddressContent getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
