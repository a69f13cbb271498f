/*
 * Holds two strings from a device-association reply; with no constructor parameters or setters,
 * only direct field access can fill them.
 */
package com.welravel.skystore.core.model.vo.server.signin;

public class ServerCreateDeviceAssociation {

    private String uniqueId;
    private String associated;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getAssociated() {
        return associated;
    }
}
