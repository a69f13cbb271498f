/*
 * Wraps one device association under a content field, read back through getContent.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerCreateDeviceContent {

    private ServerCreateDeviceAssociation content;

    public ServerCreateDeviceAssociation getContent() {
        return content;
    }
}
