/*
 * Parses timed-text XML into TtmlEvent objects and converts its time values. parse walks the root,
 * container and entry nodes, then passes each entry's begin and duration attributes and its text
 * to every injected extractor, keeping the non-null results in entry order. isValidMetaData
 * screens input with substring checks and a trial XML parse. parseTimeOffset turns clock or
 * tick-count offsets into a Long, returning 0 for anything it cannot read. Tag names, patterns and
 * separators are decoded once when the companion object is initialised.
 */
package com.sky.core.player.sdk.addon.ttml

import strings.StringDecoder
import util.xml.Xml

class TtmlParserImpl(private val ttmlEventExtractors: List<EventExtractor<*>>) : TimedTextParser {

    override fun parse(timedTextMetaData: String): List<TtmlEvent> {
        val result = mutableListOf<TtmlEvent>()
        if (timedTextMetaData.isBlank()) return result
        try {
            // A missing root or container ends parsing with an empty list rather than an error,
            // while an entry without a text child is skipped on its own.
            val ttmlRoot = Xml(timedTextMetaData).child(tag = rootTag) ?: return result
            val containerNode = ttmlRoot.child(tag = containerTag) ?: return result
            containerNode.children(tag = entryTag)?.forEach { ttmlNode ->
                ttmlNode.child(tag = textTag)?.let { textNode ->
                    val begin = ttmlNode.attribute(tag = beginAttribute) ?: defaultTime
                    val duration = ttmlNode.attribute(tag = durationAttribute) ?: defaultTime
                    // Each extractor is called once per entry, in list order, and a null result
                    // adds nothing, so one entry can yield anywhere from zero events to one per
                    // extractor.
                    result.addAll(
                        elements = ttmlEventExtractors.mapNotNull { extractor ->
                            extractor.extract(
                                startTime = begin,
                                endTime = duration,
                                event = textNode.text
                            )
                        }
                    )
                }
            }
        } catch (exception: NoSuchElementException) {
            // Events added before the exception stay in the list, so a failure partway through
            // returns a partial result, not an empty one.
            println(exception.message)
        } catch (exception: IllegalArgumentException) {
            println(exception.message)
        }
        return result
    }

    /**
     * The checks short-circuit from left to right, so the XML is parsed only after every name tag
     * is found behind the prefix and every suffix is found before the closure. These are plain
     * substring matches and do not prove where the tags sit.
     */
    override fun isValidMetaData(timedTextMetaData: String): Boolean =
        metaNameTags.filterNot { tag ->
            timedTextMetaData.containsPrefixedTag(tag)
        }.isEmpty() && metaSuffixes.filterNot { tag ->
            timedTextMetaData.containsClosedTag(tag)
        }.isEmpty() && isWellFormedXml(timedTextMetaData)

    // Values with a clock divider are clock times, values with a minus sign are ignored,
    // everything else is read as a tick count.
    override fun parseTimeOffset(text: String?): Long = when (text) {
        null -> defaultOffset
        else -> try {
            when {
                text.indexOf(clockDivider) != -1 -> parseClockTime(text)
                // The divider test runs first, so text holding both a divider and a minus sign is
                // still read as a clock time, while "-5" returns 0.
                text.indexOf(minusSign) != -1 -> defaultOffset
                else -> parseTickCount(text)
            }
        } catch (numberFormatException: NumberFormatException) {
            defaultOffset
        }
    }

    /**
     * Groups 1 to 4 hold hours, minutes, seconds and milliseconds. For 01, 02, 03 and 500 the sum
     * is 3,600,000 + 120,000 + 3,000 + 500 = 3,723,500. No match gives 0.
     */
    private fun parseClockTime(timedTextOffset: String): Long = Regex(pattern = clockPattern)
        .find(
            input = timedTextOffset
        )?.let { matchResult ->
            (matchResult.groupValues[timeUnitHoursIndex].toInt() * msPerHours) +
                    (matchResult.groupValues[timeUnitMinutesIndex].toInt() * msPerMinutes) +
                    (matchResult.groupValues[timeUnitSecondsIndex].toInt() * MS_PER_SECOND) +
                    matchResult.groupValues[timeUnitMilliSecondsIndex].toLong()
        } ?: defaultClockValue

    /**
     * Strips whatever the pattern matches and reads the rest as a Long. A non-numeric remainder
     * throws NumberFormatException, which parseTimeOffset turns into 0.
     */
    private fun parseTickCount(timedTextOffset: String): Long =
        Regex(pattern = tickStripPattern)
            .replace(
                input = timedTextOffset,
                replacement = tickReplacement
            ).toLong()

    /**
     * Only these two exception types count as malformed, so any other exception from Xml reaches
     * the caller of isValidMetaData.
     */
    private fun isWellFormedXml(timedTextMetaData: String): Boolean = try {
        Xml(timedTextMetaData)
        true
    } catch (_: NoSuchElementException) {
        false
    } catch (_: IllegalArgumentException) {
        false
    }

    private fun String.containsClosedTag(tag: String): Boolean = this.contains("$tag${tagClosure}")

    private fun String.containsPrefixedTag(tag: String): Boolean = this.contains("${tagPrefix}$tag")

    private companion object {
        init {
            // Registers this class with the string decoder before any string is decoded.
            StringDecoder.register(TtmlParserImpl::class.java, 159)
        }

        private const val defaultOffset: Long = 0L
        private const val defaultClockValue: Long = 0L
        private const val clockDivider: Char = ':'
        private const val minusSign: Char = '-'
        private const val msPerHours: Long = 3_600_000L
        private const val msPerMinutes: Long = 60_000L
        private const val MS_PER_SECOND: Long = 1_000L
        private const val timeUnitHoursIndex: Int = 1
        private const val timeUnitMinutesIndex: Int = 2
        private const val timeUnitSecondsIndex: Int = 3
        private const val timeUnitMilliSecondsIndex: Int = 4
        private val tagClosure: String = StringDecoder.decode(21616)
        private val tagPrefix: String = StringDecoder.decode(21617)
        private val tickStripPattern: String = StringDecoder.decode(21618)
        private val tickReplacement: String = StringDecoder.decode(21619)
        private val clockPattern: String = StringDecoder.decode(21620)
        private val rootTag: String = StringDecoder.decode(21623)
        private val containerTag: String = StringDecoder.decode(21624)
        private val entryTag: String = StringDecoder.decode(21625)
        private val textTag: String = StringDecoder.decode(21626)
        private val beginAttribute: String = StringDecoder.decode(21627)
        private val defaultTime: String = StringDecoder.decode(21628)
        private val durationAttribute: String = StringDecoder.decode(21629)
        private val metaNameTags = listOf(
            StringDecoder.decode(21611),
            StringDecoder.decode(21612),
            StringDecoder.decode(21609),
            StringDecoder.decode(21610)
        )
        private val metaSuffixes = listOf(StringDecoder.decode(21613), StringDecoder.decode(21614))
    }
}
