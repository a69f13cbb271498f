/*
 * Channel message pairing a control message type with a Payload object.
 */
package com.welravel.skystore.storecastapi.castchannel

data class ChromecastSetupMessage(val type: ChromecastControlMessageType, val payload: Payload): ChromecastMessaging
