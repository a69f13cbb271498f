/*
 * Returns one of three zero-argument results by kind: kinds 0 and 1 build a DownloadsApiCodec, and
 * any other kind returns Unit.INSTANCE.
 */
package com.welravel.skystore.downloadsapi;

import functions.Function0;
import kotlin.Unit;

public final class SupplierDispatcher implements Function0 {

    public final int kind;

    public SupplierDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                final DownloadsApi.Setup downloadsApiSetupInstance = DownloadsApi.Setup.instance;
                // Each call creates a new codec, so callers do not share an instance.
                return new DownloadsApiCodec(0);
            case 1:
                final DownloadsFlutterApi.Companion companion = DownloadsFlutterApi.Companion;
                return new DownloadsApiCodec(0);
            default:
                return Unit.INSTANCE;
        }
    }
}
