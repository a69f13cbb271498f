/*
 * Wraps a ServerVideoOptions in a single content field set by the constructor. The private empty
 * constructor leaves it null.
 */
package com.welravel.skystore.core.model.vo.server.video;

public class ServerVideoOptionsContent {
    private ServerVideoOptions content;

    public ServerVideoOptionsContent(ServerVideoOptions content) {
        this.content = content;
    }

    private ServerVideoOptionsContent(){};

    public ServerVideoOptions getContent() {
        return content;
    }
}
