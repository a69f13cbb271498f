/*
 * Holds a single status string in a package-private field, so classes in this package can also set
 * it directly.
 */
package com.welravel.skystore.core.model.vo.server.user;

public class ServerUserInfoPartyInfoCbs {

    String status;

    public ServerUserInfoPartyInfoCbs(String status) {
        this.status = status;
    }

    public ServerUserInfoPartyInfoCbs() {
    }

    public String getStatus() {
        return status;
    }
}
