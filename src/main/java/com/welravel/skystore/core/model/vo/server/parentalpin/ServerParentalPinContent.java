/*
 * Pairs a ServerParentalPin with a ServerMeta; the class has no setter or constructor for either,
 * so both stay null unless same-package code or reflection sets them.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

import com.welravel.skystore.core.model.vo.server.ServerMeta;

public class ServerParentalPinContent {
    ServerParentalPin content;
    ServerMeta meta;

    public ServerParentalPin getContent() {
        return content;
    }

    public ServerMeta getMeta() {
        return meta;
    }
}
