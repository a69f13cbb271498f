/*
 * Holds caption appearance settings as one immutable value: most fields default to null, window
 * and edge colors default to transparent, and paddings and edge type default to zero. The padding
 * getter pairs the top padding with the bottom padding.
 */
package captions

import android.graphics.Color
import android.graphics.Typeface

internal data class CaptionStyle(
    val textColor: Int? = null,
    val backgroundColor: Int? = null,
    val windowColor: Int? = Color.TRANSPARENT,
    val typefaceFamily: String? = null,
    val typeface: Typeface? = null,
    val textHeight: Float? = null,
    val verticalOffset: Int? = null,
    val topPadding: Int = 0,
    val bottomPadding: Int = 0,
    val edgeType: Int = 0,
    val edgeColor: Int? = Color.TRANSPARENT,
    val source: StyleSource = StyleSource.Default,
    val applyEmbeddedSubtitleStyle: Boolean = true,
) {
    /**
     * Top and bottom padding as a pair.
     */
    val padding get() = Pair(topPadding, bottomPadding)

    /**
     * Records where a style came from; a new CaptionStyle uses Default unless a source is given.
     */
    enum class StyleSource {
        User,
        System,
        Default
    }
}
