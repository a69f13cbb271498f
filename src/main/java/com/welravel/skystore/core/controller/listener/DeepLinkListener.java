/*
 * Told when a downloaded asset is complete; NO_OP does nothing.
 */
package com.welravel.skystore.core.controller.listener;

public interface DeepLinkListener {
    DeepLinkListener NO_OP = () -> {};

    void onDownloadedAssetComplete();
}
