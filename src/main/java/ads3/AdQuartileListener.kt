package ads3

/**
 * AdQuartileListener is an interface that defines callbacks for events related to ad quartile reporting and reaching.
 */
interface AdQuartileListener {

    /**
     * Called when an ad quartile is reached. Does nothing by default.
     *
     * @param quartile The quartile event that occurred.
     * @param adData The AdData object representing the ad being played.
     * @param adBreak The AdBreakData object representing the ad break being played.
     */
    fun onAdQuartileReached(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when an ad quartile is reported.
     *
     * @param quartile The quartile event that occurred.
     * @param adData The AdData object representing the ad being played.
     * @param adBreak The AdBreakData object representing the ad break being played.
     */
    fun onAdQuartileReported(quartile: QuartileEvent, adData: AdData, adBreak: AdBreakData) {}

    /**
     * Called when a companion ad quartile is reached. Does nothing by default.
     */
    fun onCompanionAdQuartileReached(quartile: QuartileEvent, companionAdData: CompanionAd, companionAdBreakData: CompanionAdBreakData) {}

}
