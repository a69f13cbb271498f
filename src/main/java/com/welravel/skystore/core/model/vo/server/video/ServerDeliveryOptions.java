/*
 * Records four independent permission flags: download and streaming, each paired with a separate
 * 3G variant.
 */
package com.welravel.skystore.core.model.vo.server.video;

public class ServerDeliveryOptions {
    private boolean allowDownload;
    private boolean allowStreaming;
    private boolean allowDownload3G;
    private boolean allowStreaming3G;

    /**
     * All four arguments are booleans, taken in the order download, streaming, download3G,
     * streaming3G. Swapped arguments still compile, so call sites must keep this order. The
     * private empty constructor leaves every flag false.
     */
    public ServerDeliveryOptions(boolean allowDownload, boolean allowStreaming, boolean allowDownload3G, boolean allowStreaming3G) {
        this.allowDownload = allowDownload;
        this.allowStreaming = allowStreaming;
        this.allowDownload3G = allowDownload3G;
        this.allowStreaming3G = allowStreaming3G;
    }

    private ServerDeliveryOptions() {
    }

    public boolean isAllowDownload() {
        return allowDownload;
    }

    public boolean isAllowStreaming() {
        return allowStreaming;
    }

    public boolean isAllowDownload3G() {
        return allowDownload3G;
    }

    public boolean isAllowStreaming3G() {
        return allowStreaming3G;
    }
}
