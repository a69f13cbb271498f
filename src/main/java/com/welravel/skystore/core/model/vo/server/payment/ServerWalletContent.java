/*
 * Wraps a list of PaymentAccountModel entries as the wallet content, either given to the public
 * constructor or left null by the private one. The list is held by reference and returned as it
 * is.
 */
package com.welravel.skystore.core.model.vo.server.payment;

import com.welravel.skystore.models.user.details.PaymentAccountModel;

import java.util.List;

public class ServerWalletContent {
    private List<PaymentAccountModel> content;

    public ServerWalletContent(List<PaymentAccountModel> content) {
        this.content = content;
    }

    @SuppressWarnings("unused")
    private ServerWalletContent() {
    }

    public List<PaymentAccountModel> getContent() {
        return content;
    }
}
