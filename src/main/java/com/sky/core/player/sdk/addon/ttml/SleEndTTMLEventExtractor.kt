/*
 * Turns a TTML event fragment into an SleEndEvent. It wraps the fragment in a JSON object, decodes
 * that into SleEndData, and keeps the result only when its event field equals defaultValue. Parse
 * failures are printed and yield null, and so does any other event name.
 */
package com.sky.core.player.sdk.addon.ttml

import com.sky.core.player.addon.common.util.JsonConfig
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import strings.StringDecoder

class SleEndTTMLEventExtractor : EventExtractor<SleEndEvent> {
  companion object {
    /**
     * Expected [SleEndData.event]; assigned by [StringDecoder.loadStrings] when the class is initialized.
     */
    val defaultValue: String? = null

    init {
      // Runs during companion initialization, before any instance's extract call.
      StringDecoder.loadStrings(SleEndTTMLEventExtractor::class.java, 938)
    }
  }

  @Serializable
  data class SleEndData(val event: String, val offset: Int)

  override fun extract(startTime: String, endTime: String, event: String): SleEndEvent? {
    return try {
      // Decoding needs both event and offset present with matching types, or it throws.
      val sleEndData = JsonConfig.json.decodeFromString(
        SleEndData.serializer(),
        StringBuilder().append(StringDecoder.decode(11529)).append(event).append('}').toString()
      )
      // Any other event value falls through to null.
      if (sleEndData.event == defaultValue) {
        return SleEndEvent(startTime, endTime, sleEndData.offset)
      }
      null
    } catch (e: SerializationException) {
      println(StringBuilder().append(StringDecoder.decode(11533)).append(event).append(StringDecoder.decode(11534)).append(e.message).toString())
      null
    }
  }
}
