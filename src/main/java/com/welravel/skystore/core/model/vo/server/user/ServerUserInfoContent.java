/*
 * Wraps one ServerUserInfo as the content of a reply; the private constructor leaves it null.
 */
package com.welravel.skystore.core.model.vo.server.user;

public class ServerUserInfoContent {

    private ServerUserInfo content;

    public ServerUserInfoContent(ServerUserInfo content) {
        this.content = content;
    }

    private ServerUserInfoContent() {

    }

    public ServerUserInfo getContent() {
        return content;
    }
}
