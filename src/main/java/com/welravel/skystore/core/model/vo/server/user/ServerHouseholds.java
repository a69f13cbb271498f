/*
 * Holds the list of ServerHousehold entries in a response next to its ServerMeta block; both
 * constructors are public, and the no-argument one leaves both null.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

import java.util.List;

public class ServerHouseholds {

    private List<ServerHousehold> content;
    private ServerMeta meta;

    public ServerHouseholds() {
    }

    public ServerHouseholds(List<ServerHousehold> content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    public List<ServerHousehold> getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
