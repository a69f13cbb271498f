/*
 * Wraps a single ServerValidatedAddress as content together with its ServerMeta. Its getters
 * return the fields as stored, or null after the empty constructor.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

public class ServerValidateAddressResponse {
    private ServerValidatedAddress content;
    private ServerMeta meta;

    public ServerValidateAddressResponse() {
    }

    public ServerValidateAddressResponse(ServerValidatedAddress content, ServerMeta meta) {
        this.content = content;
        this.meta = meta;
    }

    public ServerValidatedAddress getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
