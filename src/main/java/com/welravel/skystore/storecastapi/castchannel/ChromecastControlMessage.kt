/*
 * Another channel message variant whose sole content is its control message type.
 */
package com.welravel.skystore.storecastapi.castchannel

data class ChromecastControlMessage (val type: ChromecastControlMessageType) : ChromecastMessaging
