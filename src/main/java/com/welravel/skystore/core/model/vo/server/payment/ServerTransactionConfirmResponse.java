/*
 * Wraps a ServerMeta as the whole response; the one-argument constructor sets it, and the public
 * no-argument constructor leaves it null.
 */
package com.welravel.skystore.core.model.vo.server.payment;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

public class ServerTransactionConfirmResponse {
    private ServerMeta meta;

    public ServerTransactionConfirmResponse() {}

    public ServerTransactionConfirmResponse(ServerMeta meta) {
        this.meta = meta;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
