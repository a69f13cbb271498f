/*
 * Sealed marker for Cast channel messages, so a when over them can be exhaustive.
 */
package com.welravel.skystore.storecastapi.castchannel

sealed interface ChromecastMessaging
