package com.welravel.skystore.core.model.vo.server.parentalpin;

/**
 * The token a PIN check answers with.
 */
public class ServerTokenResponse {
    private String token;

    private ServerTokenResponse() {
    }

    public ServerTokenResponse(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
