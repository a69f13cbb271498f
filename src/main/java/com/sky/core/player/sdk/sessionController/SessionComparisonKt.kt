/*
 * Decides whether two session items match by comparing identifiers of their converted playout
 * items.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.data.SessionItem
import app.download.toPlayoutItem

/**
 * Helper method to compare PlayoutItem ids.
 */
internal fun SessionItem.isSamePlayoutItem(sessionItem: SessionItem): Boolean {
    // Only the identifier is compared, so items differing elsewhere still count as the same.
    return this.toPlayoutItem().identifier == sessionItem.toPlayoutItem().identifier
}
