/*
 * Extension functions that map MediaRouter routes, Cast devices and Cast sessions onto the API's
 * device, state and session DTOs, with the session mapper combining the device and state mappers.
 */
package com.welravel.skystore.storecastapi.mappers

import androidx.mediarouter.media.MediaRouter

import strings.StringDecoder

import com.welravel.skystore.storecastapi.BelnoRenConnectState
import com.welravel.skystore.storecastapi.BelnoRenDeviceItemDto
import com.welravel.skystore.storecastapi.BelnoRenSessionDto
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession

/**
 * The id fills both the first and third fields, as the CastDevice mapper does with deviceId.
 */
fun MediaRouter.RouteInfo.toCastDeviceItem(): BelnoRenDeviceItemDto =
    BelnoRenDeviceItemDto(id, name, id)

fun CastDevice.toCastDeviceItem(): BelnoRenDeviceItemDto =
    BelnoRenDeviceItemDto(this.deviceId, this.friendlyName, this.deviceId)

/**
 * An empty set gives an empty list, and the order follows the set's iteration.
 */
fun Set<MediaRouter.RouteInfo>.toCastDeviceItemList(): List<BelnoRenDeviceItemDto> =
    this.map { it.toCastDeviceItem() }

/**
 * The first matching flag wins, so isError matters only when no flag is set: a disconnected
 * session with isError true maps to DISCONNECTED.
 */
fun CastSession.toBelnoRenConnectionState(isError: Boolean): BelnoRenConnectState = when {
    this.isConnected -> BelnoRenConnectState.CONNECTED
    this.isConnecting -> BelnoRenConnectState.CONNECTING
    this.isDisconnected -> BelnoRenConnectState.DISCONNECTED
    isError -> BelnoRenConnectState.ERROR
    else -> BelnoRenConnectState.DISCONNECTED
}

/**
 * When castDevice is null the device field is null. The last field is always the same decoded
 * constant.
 */
fun CastSession.toBelnoRenSessionDto(isError: Boolean): BelnoRenSessionDto {
    return BelnoRenSessionDto(
        castDevice?.toCastDeviceItem(),
        sessionId,
        toBelnoRenConnectionState(isError),
        isMute,
        volume,
        StringDecoder.decode(25770)
    )
}
