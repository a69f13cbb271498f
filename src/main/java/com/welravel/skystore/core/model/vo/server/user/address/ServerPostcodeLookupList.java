/*
 * Pairs a list of postcode-lookup addresses with its ServerMeta, both fixed at construction.
 * getContent returns the stored list itself, which is null when the empty constructor was used.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

import java.util.List;

public class ServerPostcodeLookupList {
    private List<ServerPostcodeLookupAddress> content;
    private ServerMeta meta;

    public ServerPostcodeLookupList() {
    }

    public ServerPostcodeLookupList(List<ServerPostcodeLookupAddress> content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    public List<ServerPostcodeLookupAddress> getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }

}
