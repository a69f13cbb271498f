package com.sky.core.player.sdk.trackselection

import com.sky.core.player.addon.common.ReasonedValue
import com.sky.core.player.sdk.addon.AddonManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

/** Applied caps reach the add-ons once per kind that changed, with the cap and where it came from. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AddonQualityCapListenerTest {

    private val applied = mutableListOf<ReasonedValue>()

    /** The add-on manager as the listener sees it: only the applied caps are recorded. */
    private val addonManager = Proxy.newProxyInstance(AddonManager::class.java.classLoader, arrayOf(AddonManager::class.java)) { _, method, args ->
        if (method.name == "onVideoQualityCapApplied") applied += args[0] as ReasonedValue
        null
    } as AddonManager

    @Test
    fun eachChangedCapIsReportedWithItsOrigin() {
        val listener = AddonQualityCapListener(addonManager)
        val cdn = InternalQualityCapType.CoordinatedCdn to QualityCap.BitrateCap(1_500_000)
        val user = InternalQualityCapType.User to QualityCap.ResolutionCap(1280, 720)

        listener.onCapChanged(null, QualityCapConfiguration(cdn, null, false))
        assertEquals(listOf(ReasonedValue("1500000", InternalQualityCapType.CoordinatedCdn.originLabel())), applied)

        // Only the resolution changes: one more report.
        listener.onCapChanged(QualityCapConfiguration(cdn, null, false), QualityCapConfiguration(cdn, user, false))
        assertEquals(ReasonedValue("1280x720p", InternalQualityCapType.User.originLabel()), applied.last())
        assertEquals(2, applied.size)

        // The bitrate cap goes away: reported with the no-cap label and the origin it had.
        listener.onCapChanged(QualityCapConfiguration(cdn, user, false), QualityCapConfiguration(null, user, false))
        assertEquals(ReasonedValue((null as QualityCap?).capLabel(), InternalQualityCapType.CoordinatedCdn.originLabel()), applied.last())
        assertEquals(3, applied.size)
    }
}
