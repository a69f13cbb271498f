/*
 * Holds a type, a token, a token date kept as a raw string, and a nested ServerContentData. Public
 * fields are paired with plain getters that neither check nor copy anything.
 */
package com.welravel.skystore.core.model.vo.server;

public class ServerContent {
    public String type;
    public String token;
    public String tokenDate;
    public ServerContentData data;

    public String getTokenDate() {
        return tokenDate;
    }

    public String getType() {
        return type;
    }

    public ServerContentData getData() {
        return data;
    }

    public String getToken() {
        return token;
    }
}
