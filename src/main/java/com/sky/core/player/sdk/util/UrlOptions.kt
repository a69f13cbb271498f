/*
 * Chainable query options; each call returns UrlOptions for the next.
 */
package com.sky.core.player.sdk.util

interface UrlOptions {
    fun enableSecureMode(): UrlOptions
    fun enableLowLatency(): UrlOptions
    fun setAudioCodecs(audioCodecs: Set<String>): UrlOptions
    fun enableOfflineMode(): UrlOptions
}
