/*
 * Shows device details in four rows: the screen (0), the surface size (1) and two DRM/HDCP rows (2
 * and 3). Population reads the screen row from the hosting activity's display, puts default text
 * in row 1 and resets rows 2 and 3 through the non-secure branch of onSecureChanged. Later
 * callbacks each overwrite their own rows: surface size changes row 1, DRM info changes rows 2 and
 * 3, and a secure change swaps rows 2 and 3 for fixed texts.
 */
package com.sky.core.player.sdk.debug.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import com.sky.core.player.sdk.util.displayCompat
import strings.StringDecoder
import unnamed.PigeonUtils

@Suppress("MagicNumber")
internal class DeviceInfoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : InfoView(context, attrs, defStyleAttr, defStyleRes) {

    override fun getTitle(): String {
        return StringDecoder.decode(8104)
    }

    override fun getEntryCount(): Int {
        return 4
    }

    override fun populateEntries() {
        updateScreenInfo()
        entries[1] = PigeonUtils.formatEntry(StringDecoder.decode(8093), StringDecoder.decode(8098))
        // Passing false seeds rows 2 and 3 and also performs the single layout refresh that
        // population relies on.
        onSecureChanged(false)
    }

    override fun onDrmInfo(
        provider: String,
        drmLevel: String,
        currentHdcpLevel: String,
        maxHdcpLevel: String
    ) {
        val separator = StringDecoder.decode(8103)
        // Each row joins two values with the separator and appends ')'. For example, provider A at
        // level L1 gives A, then the separator, then L1).
        entries[2] = "$provider$separator$drmLevel)"
        entries[3] = "$maxHdcpLevel$separator$currentHdcpLevel)"
        updateLayout()
    }

    override fun onEntriesChanged() {
        // Only row 0 is recomputed here, and no layout refresh follows.
        updateScreenInfo()
    }

    override fun onSurfaceSize(width: Int, height: Int) {
        // For example, a 1280 by 720 surface is shown as 1280x720.
        setSizeEntry("${width}x$height")
    }

    override fun onSecureChanged(secure: Boolean) {
        if (secure) {
            entries[2] = StringDecoder.decode(8094)
            entries[3] = StringDecoder.decode(8095)
        } else {
            entries[2] = StringDecoder.decode(8096)
            entries[3] = StringDecoder.decode(8097)
        }
        updateLayout()
    }

    private fun updateScreenInfo() {
        // The view must be hosted directly by an Activity; any other context makes this cast
        // throw.
        val activity = context as Activity
        val metrics = DisplayMetrics()

        @Suppress("DEPRECATION")
        val display = activity.displayCompat()
        // Real metrics cover the full display rather than only the app window, so the size can
        // exceed the visible area.
        display.getRealMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        entries[0] = PigeonUtils.formatDisplayEntry(
            StringBuilder(StringDecoder.decode(8090)).append(width).append('x').append(height)
                .append(StringDecoder.decode(8091)),
            metrics.densityDpi,
            StringDecoder.decode(8092)
        )
    }

    private fun setSizeEntry(size: String) {
        val label = StringDecoder.decode(8093)
        // The surface row reuses the label that populateEntries uses for row 1.
        entries[1] = PigeonUtils.formatEntry(label, size)
        updateLayout()
    }

    private companion object {
        init {
            StringDecoder.register(DeviceInfoView::class.java, 289)
        }

        @JvmField
        val LEGACY_LABEL: String? = null

        const val LEGACY_FLAG_FIFTH = 0

        const val LEGACY_FLAG_FOURTH = 0

        const val LEGACY_FLAG_THIRD = 0

        const val LEGACY_FLAG_SECOND = 0

        const val LEGACY_FLAG_FIRST = 0
    }
}
