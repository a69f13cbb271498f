/*
 * Cast channel message that holds only a control message type.
 */
package com.welravel.skystore.storecastapi.castchannel

data class ChromecastCCErrorMessage(val type: ChromecastControlMessageType) : ChromecastMessaging
