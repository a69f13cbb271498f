/*
 * Adapts one Flutter BasicMessageChannel handler slot to a static DownloadsApi.Setup method. Each
 * instance is built with a fixed kind, and every incoming message is forwarded with its reply
 * callback and the captured DownloadsApi. The handler does no decoding or replying itself, so how
 * the message is parsed and when reply is invoked are up to the chosen Setup method.
 */
package com.welravel.skystore.downloadsapi;

import io.flutter.plugin.common.BasicMessageChannel;

public final class MessageHandlerDispatcher implements BasicMessageChannel.MessageHandler {

    public final DownloadsApi api;
    public final int kind;

    /**
     * kind must match the channel this instance is registered on; nothing here checks it, and
     * values 0 to 11 select specific handlers.
     */
    public MessageHandlerDispatcher(DownloadsApi downloadsApi, int i) {
        this.kind = i;
        this.api = downloadsApi;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.kind) {
            case 0:
                DownloadsApi.Setup.handleGetBitrateAsync(this.api, message, reply);
                return;
            case 1:
                DownloadsApi.Setup.handleStartDownloadAsync(this.api, message, reply);
                return;
            case 2:
                DownloadsApi.Setup.handleResumeDownloadAsync(this.api, message, reply);
                return;
            case 3:
                DownloadsApi.Setup.handlePauseDownloadAsync(this.api, message, reply);
                return;
            case 4:
                DownloadsApi.Setup.handleLoadPlayerAsync(this.api, message, reply);
                return;
            case 5:
                DownloadsApi.Setup.handleRemoveItemAsync(this.api, message, reply);
                return;
            case 6:
                DownloadsApi.Setup.handleUpdatePolicyAsync(this.api, message, reply);
                return;
            case 7:
                DownloadsApi.Setup.handleGetDownloadsAsync(this.api, message, reply);
                return;
            case 8:
                DownloadsApi.Setup.handleSendMessageAsync(this.api, message, reply);
                return;
            case 9:
                DownloadsApi.Setup.handleListItemsAsync(this.api, message, reply);
                return;
            case 10:
                DownloadsApi.Setup.handleSetEnabledAsync(this.api, message, reply);
                return;
            case 11:
                DownloadsApi.Setup.handleIsEnabledAsync(this.api, message, reply);
                return;
            // Any kind outside 0 to 11, including negative values, falls through to setBitrate, so
            // an unexpected kind routes messages there rather than failing.
            default:
                DownloadsApi.Setup.handleSetBitrateAsync(this.api, message, reply);
                return;
        }
    }
}
