/*
 * Holds an error code, domain, message and optional user-info map, and converts it to and from a
 * four-element positional list. asList writes the fields in the same order that fromList reads
 * them, so reordering either one breaks the round trip.
 */
package com.welravel.skystore.downloadsapi

import strings.StringDecoder

data class DownloadError(
      /** Common error fields.  */ val code: Long,
      val domain: String,
      val message: String,
      val userInfo: Map<String?, Any?>? = null

) {
    fun asList(): List<Any?> {
      return listOf(
        code,
        domain,
        message,
        userInfo
      )
    }

    override fun toString(): String =
           StringBuilder(StringDecoder.decode(30338))
            .append(code)
            .append(StringDecoder.decode(30339))
            .append(domain)
            .append(StringDecoder.decode(30340))
            .append(message)
            .append(StringDecoder.decode(30341))
            .append(userInfo)
            .append(StringDecoder.decode(30342))
            .toString()

    companion object {
      fun fromList(pigeonVar_list: List<Any?>): DownloadError {
        val code = pigeonVar_list[0] as Long
        val domain = pigeonVar_list[1] as String
        val message = pigeonVar_list[2] as String
        // Only the Map type is checked at run time, and its key and value types are not. A null
        // element gives a null userInfo.
        val userInfo = pigeonVar_list[3] as Map<String?, Any?>?
        return DownloadError(code, domain, message, userInfo)
      }
    }
  }
