/*
 * Holds one flag telling whether the PIN is enabled; the public constructor sets it, and the
 * private no-argument one leaves it false.
 */
package com.welravel.skystore.core.model.vo.server.payment;

public class ServerTransactionPinInfo {

    public ServerTransactionPinInfo(boolean enabledPin) {
        this.enabledPin = enabledPin;
    }

    private boolean enabledPin;

    @SuppressWarnings("unused")
    private ServerTransactionPinInfo() {}

    public boolean isEnabledPin() {
        return enabledPin;
    }
}
