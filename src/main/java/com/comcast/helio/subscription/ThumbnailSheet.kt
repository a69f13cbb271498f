/*
 * Event describing a DASH thumbnail sheet laid out as a grid of equally sized tiles.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.dash.manifest.Representation

data class ThumbnailSheet internal constructor(
    val thumbnailRepresentation: Representation.MultiSegmentRepresentation,
    val sheetWidth: Int,
    val sheetHeight: Int,
    val bandwidth: Int,
    val horizontalTiles: Int,
    val verticalTiles: Int
) : Event() {

    /**
     * Integer division computed once on first read; 1000 wide over 3 tiles gives 333, and zero
     * tiles throws ArithmeticException.
     */
    val tileWidth by lazy { sheetWidth / horizontalTiles }

    val tileHeight by lazy { sheetHeight / verticalTiles }
}
