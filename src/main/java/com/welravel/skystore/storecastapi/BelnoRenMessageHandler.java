/*
 * Lets one handler class serve several Flutter message channels: each instance pairs a
 * BelnoRenManagerApi with a kind, and onMessage passes the raw message and reply straight to the
 * matching Companion method without decoding or answering it itself.
 */
package com.welravel.skystore.storecastapi;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Routes one of six cast channel messages to its BelnoRenManagerApi.Companion handler, chosen by
 * kind.
 */
public final class BelnoRenMessageHandler implements BasicMessageChannel.MessageHandler {

    /**
     * Passed as the first argument to every Companion handler, so all channels built from one
     * instance act on the same manager.
     */
    public final BelnoRenManagerApi api;
    public final int kind;

    public BelnoRenMessageHandler(BelnoRenManagerApi belnoRenManagerApi, int i) {
        this.kind = i;
        this.api = belnoRenManagerApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                BelnoRenManagerApi.Companion.loadMediaMessage(this.api, message, reply);
                return;
            case 1:
                BelnoRenManagerApi.Companion.initialiseMessage(this.api, message, reply);
                return;
            case 2:
                BelnoRenManagerApi.Companion.disposeMessage(this.api, message, reply);
                return;
            case 3:
                BelnoRenManagerApi.Companion.getDeviceListMessage(this.api, message, reply);
                return;
            case 4:
                BelnoRenManagerApi.Companion.connectToDeviceMessage(this.api, message, reply);
                return;
            // Kind 5 and every value not listed above land here, so an out-of-range kind is
            // dispatched as a disconnect message.
            default:
                BelnoRenManagerApi.Companion.disconnectMessage(this.api, message, reply);
                return;
        }
    }
}
