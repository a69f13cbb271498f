/*
 * Carries only a ServerMeta block, which only direct field access can fill.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

public class ServerEmailUsResponse {
    private ServerMeta meta;


    public ServerMeta getMeta() {
        return meta;
    }
}
