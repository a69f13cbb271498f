/*
 * Sealed SDK base: direct subtypes stay in this module and package; the deprecated uniqueDeviceId
 * returns PlayerSdk.sdkName.
 */
package com.sky.core.player.sdk.core

sealed interface CoreSDK2 {
    @Deprecated(
        message = "There is no need anymore to register SDK in order to retrieve unique device ID.",
        replaceWith = ReplaceWith("CoreSDKV2.uniqueDeviceId")
    )
    val uniqueDeviceId: String get() = PlayerSdk.sdkName

    val sdkComponent: Resettable
}
