/*
 * Reading turns each tag back into its type: an enum arrives as a Long that is narrowed to Int and
 * matched with ofRaw, and a data class arrives as a list handed to fromList. Writing mirrors this,
 * so each class must use the same tag in readValueOfType and writeValue. Unknown tags and values
 * fall through to StandardMessageCodec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The codec of the consent APIs (CmpHostApi, FlutterConsentApi): the standard codec plus their
 * enums, written as a tag byte and their raw number, and their data classes, written as a tag byte
 * and their field list. Tags must match on both sides of the channel.
 */
open class PigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      // A raw number that no entry matches decodes to null rather than failing, because ofRaw
      // returns null; for example, tag 134 followed by 5 gives a null CampaignType2, whose raws
      // are 0 to 2.
      129.toByte() -> (readValue(buffer) as Long?)?.let { Language.ofRaw(it.toInt()) }
      130.toByte() -> (readValue(buffer) as Long?)?.let { PmTab.ofRaw(it.toInt()) }
      131.toByte() -> (readValue(buffer) as Long?)?.let { PlatformType.ofRaw(it.toInt()) }
      132.toByte() -> (readValue(buffer) as Long?)?.let { GranularState.ofRaw(it.toInt()) }
      133.toByte() -> (readValue(buffer) as Long?)?.let { CampaignsEnvironment.ofRaw(it.toInt()) }
      134.toByte() -> (readValue(buffer) as Long?)?.let { CampaignType2.ofRaw(it.toInt()) }
      // A payload that is not a list decodes to null through the safe cast, while a shorter or
      // mistyped list makes fromList throw, as the indexed casts in CcpaSettings.fromList show.
      135.toByte() -> (readValue(buffer) as? List<Any?>)?.let { UserConsent.fromList(it) }
      136.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ConsentStatus.fromList(it) }
      137.toByte() -> (readValue(buffer) as? List<Any?>)?.let { GrantState.fromList(it) }
      138.toByte() -> (readValue(buffer) as? List<Any?>)?.let { CcpaSettings.fromList(it) }
      139.toByte() -> (readValue(buffer) as? List<Any?>)?.let { WebConsentState.fromList(it) }
      140.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ErrorInfo.fromList(it) }
      141.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ConsentAction2.fromList(it) }
      142.toByte() -> (readValue(buffer) as? List<Any?>)?.let { ConsentSettings.fromList(it) }
      else -> super.readValueOfType(type, buffer)
    }
  }

  /**
   * Values are matched by runtime type. Each enum writes its raw as a Long, to match the Long cast
   * on the read side, and each data class writes its toList fields in the order that fromList
   * reads them.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    when (value) {
      is Language -> { stream.write(129); writeValue(stream, value.raw.toLong()) }
      is PmTab -> { stream.write(130); writeValue(stream, value.raw.toLong()) }
      is PlatformType -> { stream.write(131); writeValue(stream, value.raw.toLong()) }
      is GranularState -> { stream.write(132); writeValue(stream, value.raw.toLong()) }
      is CampaignsEnvironment -> { stream.write(133); writeValue(stream, value.raw.toLong()) }
      is CampaignType2 -> { stream.write(134); writeValue(stream, value.raw.toLong()) }
      is UserConsent -> { stream.write(135); writeValue(stream, value.toList()) }
      is ConsentStatus -> { stream.write(136); writeValue(stream, value.toList()) }
      is GrantState -> { stream.write(137); writeValue(stream, value.toList()) }
      is CcpaSettings -> { stream.write(138); writeValue(stream, value.toList()) }
      is WebConsentState -> { stream.write(139); writeValue(stream, value.toList()) }
      is ErrorInfo -> { stream.write(140); writeValue(stream, value.toList()) }
      is ConsentAction2 -> { stream.write(141); writeValue(stream, value.toList()) }
      is ConsentSettings -> { stream.write(142); writeValue(stream, value.toList()) }
      else -> super.writeValue(stream, value)
    }
  }
}
