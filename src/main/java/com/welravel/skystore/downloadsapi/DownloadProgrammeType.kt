/*
 * Maps download programme kinds to integer codes and back; unknown codes give null.
 */
package com.welravel.skystore.downloadsapi

enum class DownloadProgrammeType(val raw: Int) {
  MOVIE(0),
  EPISODE(1);

  companion object {
    fun fromRaw(raw: Int): DownloadProgrammeType? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
