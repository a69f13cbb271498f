/*
 * Holds an account's status and id as strings.
 */
package com.welravel.skystore.core.model.vo.server.user;

public class ServerAccountInfo {

    /**
     * Package-private fields, so other classes in this package can read or change them without the
     * getters.
     */
    String status;
    String accountId;

    public ServerAccountInfo(String status, String accountId) {
        this.status = status;
        this.accountId = accountId;
    }

    public ServerAccountInfo() {
    }

    public String getStatus() {
        return status;
    }

    public String getAccountId() {
        return accountId;
    }

}
