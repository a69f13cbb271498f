/*
 * Exposes the SPS library API, fetched from SpsLibrary.getApi() on each read, uncached.
 */
package com.sky.core.player.sdk.ovpService

import com.sky.sps.client.SpsLibrary
import com.sky.sps.client.SpsLibraryApi

class SpsLibraryProvider {

    val api: SpsLibraryApi
        get() = SpsLibrary.getApi()
}
