/*
 * Declares caption controls: styling with a media3 CaptionStyleCompat plus an optional text size
 * and unit, a bottom offset in pixels, embedded-style toggling, and caption view attachment.
 */
package player2

import androidx.media3.ui.CaptionStyleCompat
import com.comcast.helio.player.wrappers.SubtitleViewWrapper

interface SubtitleControls {
    fun setSubtitleStyle(styleCompat: CaptionStyleCompat, textSize: kotlin.Float? = null, textSizeUnit: Int = 1)
    fun addView(view: SubtitleViewWrapper?)
    fun setBottomOffset(offsetInPixels: Int)
    fun getCaptionView(): SubtitleViewWrapper?
    fun removeView(view: SubtitleViewWrapper?)
    fun setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle: kotlin.Boolean)
}
