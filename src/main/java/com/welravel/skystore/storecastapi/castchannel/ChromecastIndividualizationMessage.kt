/*
 * Cast channel message pairing a control message type with a device ID string.
 */
package com.welravel.skystore.storecastapi.castchannel

data class ChromecastIndividualizationMessage(val type: ChromecastControlMessageType, val deviceId: String) : ChromecastMessaging
