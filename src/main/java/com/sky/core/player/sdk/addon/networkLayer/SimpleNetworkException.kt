/*
 * NetworkException built from a message alone, with a null status code and cause; message returns
 * errorMessage.
 */
package com.sky.core.player.sdk.addon.networkLayer

class SimpleNetworkException(private val errorMessage: String) : NetworkException(errorMessage, null) {
    override val message: String
        get() = errorMessage
}
