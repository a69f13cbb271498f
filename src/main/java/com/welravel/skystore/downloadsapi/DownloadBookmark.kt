package com.welravel.skystore.downloadsapi

import strings.StringDecoder

data class DownloadBookmark(

    /**
     * The unique key of the download item to get the bookmark from
     */

      val contentId: String,
    /**
     * The bookmark to store in milliseconds
     */
      val bookmarkPositionMilliseconds: Long? = null,
    /**
     * The timestamp in milliseconds
     */
      val timestamp: Long? = null,
    /**
     * A metadata map to also store with the bookmark
     */
      val metadata: Map<String?, String?>? = null

) {
    /**
     * Each field is appended between decoded string pieces in declaration order. A null field is
     * written as the text "null" rather than skipped.
     */
    override fun toString(): String =
           StringBuilder(StringDecoder.decode(30228))
            .append(contentId)
            .append(StringDecoder.decode(30229))
            .append(bookmarkPositionMilliseconds)
            .append(StringDecoder.decode(30230))
            .append(timestamp)
            .append(StringDecoder.decode(30231))
            .append(metadata)
            .append(StringDecoder.decode(30232))
            .toString()
}
