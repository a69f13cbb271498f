/*
 * Wraps a single HypermediaLink as the content of a reply, stored and returned as given; the
 * private constructor leaves it null.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.models.HypermediaLink;

public class ServerMppSetupResponse {

    private HypermediaLink content;

    public ServerMppSetupResponse(HypermediaLink content) {
        this.content = content;
    }

    private ServerMppSetupResponse() {

    }

    public HypermediaLink getContent() {
        return content;
    }
}
