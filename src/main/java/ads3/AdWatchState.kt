package ads3

/**
 * The watch state of an ad under the name the stitched-ad defaults, ad-break policy and session
 * controller use: the same states as [AdStatus].
 */
typealias AdWatchState = AdStatus
