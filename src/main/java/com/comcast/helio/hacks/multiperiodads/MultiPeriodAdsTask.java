/*
 * Wraps a MultiPeriodAdsMediaSource and one of its AdRequests in a Runnable so the request can be
 * handled later; kind 0 selects processAdRequest and any other value selects completeAdRequest,
 * both receiving the same owner and request.
 */
package com.comcast.helio.hacks.multiperiodads;

public final class MultiPeriodAdsTask implements Runnable {

    public final MultiPeriodAdsMediaSource.AdRequest request;
    public final MultiPeriodAdsMediaSource owner;
    public final int kind;

    public MultiPeriodAdsTask(MultiPeriodAdsMediaSource multiPeriodAdsMediaSource, MultiPeriodAdsMediaSource.AdRequest adRequest, int i) {
        this.kind = i;
        this.owner = multiPeriodAdsMediaSource;
        this.request = adRequest;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiPeriodAdsMediaSource.processAdRequest(this.owner, this.request);
                return;
            default:
                MultiPeriodAdsMediaSource.completeAdRequest(this.owner, this.request);
        }
    }
}
