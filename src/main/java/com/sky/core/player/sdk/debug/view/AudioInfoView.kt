/*
 * Shows audio-track debug details by adding a channel-count row at index 4 of six entries to the
 * shared track view. Population seeds that row with a default before redrawing, and each audio
 * track selection rewrites it from the track's properties before the base class handles the
 * selection.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet
import strings.StringDecoder
import unnamed.PigeonUtils

internal class AudioInfoView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : TrackInfoView(context, attrs, defStyleAttr, defStyleRes) {

    override val trackType: Int
        get() = 1

    override fun countEntries(): Int {
        return 6
    }

    override fun populateEntries() {
        super.populateEntries()
        setChannelsEntry(StringDecoder.decode(13559))
        updateLayout()
    }

    override fun onTrackSelected(
        type: Int,
        id: String?,
        codec: String?,
        secure: Boolean,
        properties: Map<String, Any>
    ) {
        // Only audio tracks carry a channel count
        if (type == 1) {
            // A missing channel property falls back to a fixed default text, so the previous
            // track's count is never left showing.
            setChannelsEntry(properties[StringDecoder.decode(13561)]?.toString() ?: StringDecoder.decode(13562))
        }
        super.onTrackSelected(type, id, codec, secure, properties)
    }

    override fun getTitle(): String {
        return StringDecoder.decode(13563)
    }

    private fun setChannelsEntry(channels: String) {
        // Index 4 has to stay below the count of 6 returned by countEntries().
        entries[4] = PigeonUtils.formatEntry(StringDecoder.decode(13558), channels)
    }

    private companion object {
        init {
            // Runs once during class initialization, so registration happens before any instance
            // calls decode.
            StringDecoder.register(AudioInfoView::class.java, 188)
        }

        const val LEGACY_FLAG_THIRD = 0

        const val LEGACY_FLAG_SECOND = 0

        const val LEGACY_FLAG_FIRST = 0
    }
}
