/*
 * Captures an owner, an argument and a kind now so that one of two static
 * MultiPeriodAdsMediaSource handlers can run later as a Runnable.
 */
package com.comcast.helio.hacks.multiperiodads;

import androidx.media3.common.AdPlaybackState;
import androidx.media3.exoplayer.source.MediaSource;

public final class MultiPeriodAdsAction implements Runnable {

    public final Object argument;
    public final Object owner;
    public final int kind;

    public MultiPeriodAdsAction(Object owner, Object argument, int i) {
        this.kind = i;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kind 0 casts to AdPeriod and MediaPeriodId; every other value takes the AdRequest path,
        // so a mismatched owner and argument pair fails with ClassCastException.
        switch (this.kind) {
            case 0:
                MultiPeriodAdsMediaSource.AdPeriod.handleMediaPeriod((MultiPeriodAdsMediaSource.AdPeriod) this.owner, (MediaSource.MediaPeriodId) this.argument);
                return;
            default:
                MultiPeriodAdsMediaSource.AdRequest.handleAdUpdate((MultiPeriodAdsMediaSource.AdRequest) this.owner, (AdPlaybackState) this.argument);
                return;
        }
    }
}
