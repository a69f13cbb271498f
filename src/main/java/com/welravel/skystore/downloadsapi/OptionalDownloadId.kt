/*
 * Holds a download id that may be null, as a Result subtype, and round-trips it through a
 * one-element list.
 */
package com.welravel.skystore.downloadsapi

import strings.StringDecoder

data class OptionalDownloadId (
  val downloadId: Long? = null
) : Result() {
  companion object {
    @Suppress("LocalVariableName")
    fun fromList(pigeonVar_list: List<Any?>): OptionalDownloadId {
      // A null element gives a null id, but an empty list or a non-Long element throws.
      val downloadId = pigeonVar_list[0] as Long?
      return OptionalDownloadId(downloadId)
    }
  }

  override fun toString(): String = StringDecoder.decode(31534) + downloadId + StringDecoder.decode(31535)
  fun asList(): List<Any?> = listOf(downloadId)
}
