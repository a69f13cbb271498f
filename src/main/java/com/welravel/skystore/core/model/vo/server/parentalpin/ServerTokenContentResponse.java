/*
 * Wraps a single ServerTokenResponse under a content field, which is either passed to the public
 * constructor or left null by the private one.
 */
package com.welravel.skystore.core.model.vo.server.parentalpin;

public class ServerTokenContentResponse {
    private ServerTokenResponse content;

    /**
     * Nothing in this class calls it, and being private it can only be reached by reflection.
     */
    @SuppressWarnings("unused")
    private ServerTokenContentResponse() {
    }

    public ServerTokenContentResponse(ServerTokenResponse content) {
        this.content = content;
    }

    public ServerTokenResponse getContent() {
        return content;
    }
}
