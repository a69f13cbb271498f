/*
 * Two request phases shared by ads, VAC, DRM and OVP events.
 */
package com.sky.core.player.sdk.log

enum class RequestState {
    Requesting, Responded
}
