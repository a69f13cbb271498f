/*
 * Pairs a language code with an optional region, and converts it to and from a two-element list
 * with the code at index 0 and the region at index 1.
 */
package com.welravel.skystore.downloadsapi

import strings.StringDecoder

data class Language(

    /**
     * The code of the language
     */

      val code: String,
    /**
     * The region of the language
     */
      val region: String? = null

) {
    fun asList(): List<Any?> {
      return listOf(
        code,
        region
      )
    }

    override fun toString(): String =
           StringBuilder(StringDecoder.decode(30396))
            .append(code)
            .append(StringDecoder.decode(30397))
            .append(region)
            .append(StringDecoder.decode(30398))
            .toString()
    companion object {
      fun fromList(pigeonVar_list: List<Any?>): Language {
        val code = pigeonVar_list[0] as String
        // A null element is accepted and gives a null region. A list shorter than two elements
        // throws IndexOutOfBoundsException.
        val region = pigeonVar_list[1] as String?
        return Language(code, region)
      }
    }
}
