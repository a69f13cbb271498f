/*
 * Creates a SubtitleView, attaches it to the given ViewGroup and, as a Player.Listener, draws each
 * cue group the player reports. The setters change the style, text size and padding of that same
 * view.
 */
package com.comcast.helio.player.wrappers

import android.content.Context
import android.view.ViewGroup
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView

class SubtitleViewWrapper(context: Context, viewGroup: ViewGroup) : Player.Listener {

    /**
     * The view is added to the parent during construction, with the user's default style and text
     * size applied before any setter runs.
     */
    private val subtitleView = SubtitleView(context, null).apply {
        viewGroup.addView(this)

        setUserDefaultStyle()
        setUserDefaultTextSize()
    }

    fun setApplyEmbeddedSubtitleStyle(applyEmbeddedSubtitleStyle: Boolean) {
        // One flag turns embedded styles and embedded font sizes on or off together.
        subtitleView.apply {
            setApplyEmbeddedStyles(applyEmbeddedSubtitleStyle)
            setApplyEmbeddedFontSizes(applyEmbeddedSubtitleStyle)
        }
    }

    fun setTextSize(unit: Int, size: Float) {
        subtitleView.setFixedTextSize(unit, size)
    }

    fun setBottomPadding(value: Int) {
        // Only the bottom padding is set; start, top and end are reset to 0.
        subtitleView.setPaddingRelative(0, 0, 0, value)
    }

    fun clearCues() {
        // Clears the displayed cues until the next onCues call.
        subtitleView.setCues(emptyList())
    }

    fun setStyle(style: CaptionStyleCompat) {
        subtitleView.setStyle(style)
    }

    override fun onCues(cueGroup: CueGroup) {
        subtitleView.setCues(cueGroup.cues)
    }
}
