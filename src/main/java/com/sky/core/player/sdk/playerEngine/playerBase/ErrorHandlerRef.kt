package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData

/** Bound reference to [PlayerEngineItemImpl.reportFailure]. */
internal class ErrorHandlerRef(val receiver: PlayerEngineItemImpl) : (AdBreakData, AdData, Exception) -> Unit { override fun invoke(adBreak: AdBreakData, ad: AdData, e: Exception) { receiver.reportFailure(adBreak, ad, e) } }
