/*
 * Maps each orientation to a raw integer; ofRaw returns null for any other value, such as 2.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

enum class PlayerOrientation(val raw: Int) {
  PORTRAIT(0),
  LANDSCAPE(1);

  companion object {
    fun ofRaw(raw: Int): PlayerOrientation? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
