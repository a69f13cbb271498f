/*
 * Shows four rows about one track type: id, codec, secure flag and bitrate, at entries 0 to 3.
 * Callbacks whose type does not match trackType are ignored. Each row setter writes a decoded
 * label combined with the value into entries, and the layout is then rebuilt. populateEntries puts
 * one placeholder into all four rows when the view is inflated.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.util.AttributeSet
import strings.StringDecoder
import unnamed.PigeonUtils

internal abstract class TrackInfoView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : InfoView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Compared with the type argument of onBitrate and onTrackSelected to decide whether the
     * callback applies.
     */
    abstract val trackType: Int

    /**
     * Stores the bits per second as a plain decimal, e.g. 2500000 is shown as 2500000 after the
     * label.
     */
    final override fun onBitrate(bitrateBps: Int, type: Int) {
        if (type == trackType) {
            runAndUpdate {
                bitrate = bitrateBps.toString()
            }
        }
    }

    /**
     * A null id or codec is shown as one shared fallback string, and the secure flag picks one of
     * two decoded strings.
     */
    override fun onTrackSelected(type: Int, id: String?, codec: String?, secure: Boolean, properties: Map<String, Any>) {
        if (type == trackType) {
            val fallback = StringDecoder.decode(38730)
            this.id = id ?: fallback
            this.codec = codec ?: fallback
            this.secure = if (secure) StringDecoder.decode(38731) else StringDecoder.decode(38732)
            updateLayout()
        }
    }

    /**
     * Runs the mutation and then rebuilds the layout, so row changes made inside it show up on
     * screen.
     */
    fun runAndUpdate(mutation: () -> Unit) {
        mutation()
        updateLayout()
    }

    /**
     * The getter returns the stored row with its label, not the raw value given to the setter.
     */
    private var bitrate: String
        get() = entries[3]
        set(value) {
            entries[3] = PigeonUtils.concat(StringDecoder.decode(38724), value)
        }
    private var codec: String
        get() = entries[1]
        set(value) {
            entries[1] = PigeonUtils.concat(StringDecoder.decode(38725), value)
        }
    private var id: String
        get() = entries[0]
        set(value) {
            entries[0] = PigeonUtils.concat(StringDecoder.decode(38726), value)
        }

    private var secure
        get() = entries[2]
        set(value) {
            entries[2] = PigeonUtils.concat(StringDecoder.decode(38727), value)
        }

    init {
        isSaveEnabled = true
    }

    /**
     * countEntries must return at least 4, since the row setters and populateEntries write indices
     * 0 to 3.
     */
    final override fun getEntryCount(): Int = countEntries()
    abstract fun countEntries(): Int

    /**
     * Called by onFinishInflate once the entries array exists and before the first layout.
     */
    override fun populateEntries() {
        val placeholder = StringDecoder.decode(38728)
        id = placeholder
        codec = placeholder
        secure = placeholder
        bitrate = placeholder
    }
}
