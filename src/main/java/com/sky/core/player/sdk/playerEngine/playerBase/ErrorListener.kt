/*
 * Callback contract for reporting an exception to a listening component.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal interface ErrorListener {
    fun onError(error: Exception)
}
