package com.sky.core.player.sdk.util

/**
 * Provides build property information.
 *
 * Exposes access to key build properties such as manufacturer, model,
 * and Android version through a common interface.
 */
interface BuildPropProvider {
    /**
     * Retrieves the codename.
     */
    fun getCodename(): String

    /**
     * Retrieves the device.
     */
    fun getDevice(): String

    /**
     * Retrieves the model.
     */
    fun getModel(): String

    /**
     * Retrieves the manufacturer.
     */
    fun getManufacturer(): String

    /**
     * Retrieves the product.
     */
    fun getProduct(): String

    /**
     * Retrieves the fingerprint.
     */
    fun getFingerprint(): String

    /**
     * Retrieves the id.
     */
    fun getId(): String

    /**
     * Retrieves the version.
     */
    fun getVersion(): String
}
