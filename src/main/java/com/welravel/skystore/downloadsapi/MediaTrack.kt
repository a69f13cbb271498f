/*
 * Describes a track by id, name, language code, Language and characteristics, and converts it to
 * and from a five-element positional list in field order. asList stores the Language object itself
 * rather than its list form, so fromList expects index 3 to already hold a Language instance.
 */
package com.welravel.skystore.downloadsapi

import strings.StringDecoder

data class MediaTrack(

    /**
     * The id of the track
     */

      val id: Long,
    /**
     * The name of the track
     */
      val name: String,
    /**
     * The code of the language
     */
      val languageCode: String,
    /**
     * The language of the track
     */
      val language: Language,
    /**
     * The characteristics of the track
     */
      val mediaCharacteristics: List<MediaCharacteristic>

) {
    fun asList(): List<Any?> {
      return listOf(
        id,
        name,
        languageCode,
        language,
        mediaCharacteristics
      )
    }

    override fun toString(): String =
           StringBuilder(StringDecoder.decode(31325))
            .append(id)
            .append(StringDecoder.decode(31326))
            .append(name)
            .append(StringDecoder.decode(31327))
            .append(languageCode)
            .append(StringDecoder.decode(31328))
            .append(language)
            .append(StringDecoder.decode(31329))
            .append(mediaCharacteristics)
            .append(StringDecoder.decode(31330))
            .toString()

    companion object {
      fun fromList(pigeonVar_list: List<Any?>): MediaTrack {
        // The element must be a boxed Long. An Int value, even a small one, throws
        // ClassCastException here.
        val id = pigeonVar_list[0] as Long
        val name = pigeonVar_list[1] as String
        val languageCode = pigeonVar_list[2] as String
        val language = pigeonVar_list[3] as Language
        // The element type of the list is not checked at run time, so wrong entries only fail
        // later when they are read.
        val mediaCharacteristics = pigeonVar_list[4] as List<MediaCharacteristic>
        return MediaTrack(id, name, languageCode, language, mediaCharacteristics)
      }
    }
}
