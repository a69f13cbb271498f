package com.comcast.helio.ads

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/** Returns the trimmed text of a nested element from an XML event payload. */
internal class XmlSignalParser {
    private var parserFactory: XmlPullParserFactory

    init {
        // A missing parser factory fails construction with an unchecked exception.
        parserFactory = try {
            XmlPullParserFactory.newInstance()
        } catch (e: XmlPullParserException) {
            throw RuntimeException(cl.i_2.a(12452), e)
        }
    }

    fun extractText(element: String): String? {
        try {
            // Each call uses a fresh parser, so calls share no parse state.
            val xpp = parserFactory.newPullParser()
            xpp.setInput(StringReader(element))

            // The root element must be the first event, otherwise the result is null.
            if (xpp.next() == XmlPullParser.START_TAG) {
                if (matchesName(xpp, cl.i_2.a(12454))) {
                    // Searches at any depth and stops at the first matching element.
                    do {
                        when (xpp.next()) {
                            XmlPullParser.START_TAG -> if (matchesName(xpp, cl.i_2.a(12455))) {
                                // nextText throws if that element has child elements, and then the
                                // result is null.
                                return xpp.nextText().trim()
                            }
                        }
                    } while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
                }
            }
        } catch (e: XmlPullParserException) {
            // A payload that cannot be parsed carries no text.
        }

        return null
    }

    companion object {
        @Deprecated("")
        @JvmField
        val LEGACY_TAG: String? = null

        @Deprecated("")
        @JvmField
        val LEGACY_ID: String? = null

        init {
            // Fills in the string constants of this class.
            cl.i_2.a(XmlSignalParser::class.java, 883)
        }

        /**
         * Checks for an exact match first, then defers to endsWith with a prefix added to name.
         */
        fun matchesName(xpp: XmlPullParser, name: String): Boolean {
            return xpp.name == name || xpp.name.endsWith(cl.i_2.a(480) + name)
        }
    }
}
