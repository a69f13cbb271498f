/*
 * Forwards quality-cap events to the addon manager as ReasonedValue pairs of a cap label and an
 * origin label, logging each at debug level first. Every request is forwarded as is; a
 * configuration change is compared per dimension, and bitrate and resolution each send their own
 * applied call only when their pair changed.
 */
package com.sky.core.player.sdk.trackselection

import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.cvLogger.CvLogger

internal class AddonQualityCapListener(
    private val addonManager: AddonManager,
) : VideoQualityCapListener {

    override fun onCapRequested(cap: QualityCap?, origin: InternalQualityCapType) {
        val reasonedValue = ReasonedValue(
            value = cap.capLabel(),
            reason = origin.originLabel()
        )
        CvLogger.debug(TAG) {
            cl.i_2.a(23388) + reasonedValue
        }

        addonManager.onVideoQualityCapRequested(reasonedValue)
    }

    override fun onCapChanged(
        old: QualityCapConfiguration?,
        newConfig: QualityCapConfiguration
    ) {
        // A null old configuration reads as null caps, so if neither side has a bitrate cap,
        // nothing is sent. If the new cap is null, the reason comes from the old pair's origin:
        // dropping a User cap reports the null-cap label with the User reason.
        if (old?.bitrateCap != newConfig.bitrateCap) {
            val reasonedValue = ReasonedValue(
                value = newConfig.bitrateCap?.second.capLabel(),
                reason = (newConfig.bitrateCap ?: old?.bitrateCap)?.first?.originLabel() ?: cl.i_2.a(33121)
            )
            CvLogger.debug(TAG) {
                cl.i_2.a(23367) + reasonedValue
            }
            addonManager.onVideoQualityCapApplied(reasonedValue)
        }
        if (old?.resolutionCap != newConfig.resolutionCap) {
            val reasonedValue = ReasonedValue(
                value = newConfig.resolutionCap?.second.capLabel(),
                reason = (newConfig.resolutionCap ?: old?.resolutionCap)?.first?.originLabel() ?: cl.i_2.a(33121)
            )
            CvLogger.debug(TAG) {
                cl.i_2.a(23376) + reasonedValue
            }
            addonManager.onVideoQualityCapApplied(reasonedValue)
        }
    }

    private companion object {
        val TAG = VideoQualityCapListener::class.java.simpleName
    }
}
