package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;

/**
 * Block between the adult PIN sync and the rating check of the consume flows: it is given the
 * title's adult-PIN-set endpoint (from its default video option) and lets the flow go on, since
 * the PIN state itself was synced by the {@link AdultPin} block before it.
 */
public class MPPinIsSet extends BaseBlock {
    private final Activity activity;
    private final String adultPinSetEndpoint;

    public MPPinIsSet(Activity activity, String adultPinSetEndpoint) {
        this.activity = activity;
        this.adultPinSetEndpoint = adultPinSetEndpoint;
    }

    @Override
    public void run() {
        endOnSuccess(this);
    }
}
