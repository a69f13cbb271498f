/*
 * One precomputed text row: its string, x, baseline y and paint, made by updateLayout and drawn by
 * onDraw.
 */
package com.sky.core.player.sdk.debug.view

import android.text.TextPaint

internal data class TextLine(
  val label: String,
  val left: Float,
  val top: Float,
  val textPaint: TextPaint,
)
