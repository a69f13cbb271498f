/*
 * Lists the five type values that the Cast channel message classes carry.
 */
package com.welravel.skystore.storecastapi.castchannel

enum class ChromecastControlMessageType {
    SETUP,
    INDIVIDUALIZE,
    PLAYBACK_CC_DENIED,
    DISMISS_ERROR,
    PLAYBACK_ERROR;
}
