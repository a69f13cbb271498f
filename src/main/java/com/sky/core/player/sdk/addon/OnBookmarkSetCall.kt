/*
 * Forwards a bookmark position to onBookmarkSet, passing null through unchanged when no position
 * exists.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class OnBookmarkSetCall(private val positionInMs: Long?) : Function1<AddonListener, Unit> {
    override fun invoke(listener: AddonListener) = listener.onBookmarkSet(positionInMs)
}
