/*
 * Wraps one ServerTransactionPinInfo under a content field, which is either given to the public
 * constructor or left null by the private no-argument one.
 */
package com.welravel.skystore.core.model.vo.server.payment;

public class ServerTransactionPinInfoContent {

    private ServerTransactionPinInfo content;

    @SuppressWarnings("unused")
    public ServerTransactionPinInfoContent(ServerTransactionPinInfo content) {
        this.content = content;
    }

    @SuppressWarnings("unused")
    private ServerTransactionPinInfoContent() {}

    public ServerTransactionPinInfo getContent() {
        return content;
    }
}
