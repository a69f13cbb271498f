/*
 * Channel message variant that holds only its control message type.
 */
package com.welravel.skystore.storecastapi.castchannel

data class ChromecastPlaybackErrorMessage(val type: ChromecastControlMessageType) : ChromecastMessaging
