/*
 * Process-wide holder, reached through getInstance, for the DRM security level and HDCP level;
 * both are mutable and stay null until assigned.
 */
package com.sky.core.player.sdk.util

@InternalSdkApi
class SecurityState {

    enum class SecurityLevel (val hwValue: String) {
        L1("L1"),
        L2("L2"),
        L3("L3")
    }

    companion object {
        private val instance = SecurityState()
        fun getInstance(): SecurityState {
            return instance
        }
    }

    var capabilities: SecurityLevel? = null
    var hdcpLevel: HdcpLevel? = null
}
