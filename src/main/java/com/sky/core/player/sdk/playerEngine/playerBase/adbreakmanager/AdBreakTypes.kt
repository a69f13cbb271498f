package com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager

import ads3.AdBreakData
import ads3.AdData

/** A time or duration in milliseconds. */
typealias LongMs = Long

/** The (ad break id, ad id) pair that names one ad of a break. */
typealias AdBreakIdAndAdId = Pair<String, String>

/** One ad together with the break it belongs to. */
typealias AdBreakAndAd = Pair<AdBreakData, AdData>
