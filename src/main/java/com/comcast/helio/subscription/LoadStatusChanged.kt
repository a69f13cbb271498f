/*
 * Event posted when the source load state changes to the given value.
 */
package com.comcast.helio.subscription

import com.comcast.helio.source.LoadState

data class LoadStatusChanged(val loadStatus: LoadState) : Event() {
}
