/*
 * Holds one Long download id and round-trips it through a single-element list via fromList and
 * asList.
 */
package com.welravel.skystore.downloadsapi

import strings.StringDecoder

/** Represents a unique download identifier */
data class DownloadId (
  val downloadId: Long
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): DownloadId {
      // Throws when the list is empty or element 0 is not a non-null Long.
      val downloadId = pigeonVar_list[0] as Long
      return DownloadId(downloadId)
    }
  }

  override fun toString(): String = StringDecoder.decode(31527) + downloadId + StringDecoder.decode(31528)
  fun asList(): List<Any> = listOf(downloadId)
}
