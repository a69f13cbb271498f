package textbreak

import java.text.BreakIterator
import java.text.StringCharacterIterator
import java.util.Locale
import strings.StringDecoder

/**
 * Wraps a [BreakIterator] to expose word boundaries.
 *
 * Offsets are only accepted within a window of 50 characters around the given range.
 */
internal class WordIterator(
    /**
     * The text that this iterator is searching in.
     */
    private val text: CharSequence,
    start: Int,
    end: Int,
    locale: Locale?
) {
    init {
        // Each bound is checked on its own against [0, text.length].
        if (start < 0 || start > text.length) throw IllegalArgumentException(StringDecoder.decode(25153))
        if (end < 0 || end > text.length) throw IllegalArgumentException(StringDecoder.decode(25152))
    }

    private val breakIterator: BreakIterator =
        BreakIterator.getWordInstance(locale)

    /**
     * For example, start 80 and end 100 in a 120-character text give a window of [30, 120].
     */
    private val windowStart: Int = maxOf(0, start - 50)

    private val windowEnd: Int = minOf(text.length, end + 50)

    init {
        // Kotlin runs initializers in declaration order, so this block must stay below
        // breakIterator or it would see an uninitialized field.
        // compose ui-text's CharSequenceCharacterIterator is internal to that library; the JDK's
        // iterator over the same range, starting at start, walks the same characters.
        breakIterator.setText(StringCharacterIterator(text.toString(), start, end, start))
    }

    private fun checkOffset(offset: Int) {
        // Both window ends are inclusive, so offset == windowEnd (the end of the text) is
        // accepted.
        require(offset <= windowEnd && windowStart <= offset) {
            StringDecoder.decode(25154) +
                    offset +
                    StringDecoder.decode(25155) +
                    windowStart +
                    StringDecoder.decode(25156) +
                    windowEnd +
                    ']'
        }
    }

    /**
     * Preceding word boundary.
     *
     * @param offset the character offset to start the scan.
     * @return the word boundary or BreakIterator#DONE if boundary is not found.
     */
    private fun precedingWordBoundary(offset: Int, getPrevWordBeginningOnTwoWordsBoundary: Boolean): Int {
        checkOffset(offset)
        if (isWordCharAt(offset)) {
            // A word character inside a word (not a boundary) scans back. On a boundary between
            // two words, the flag decides whether to take the previous word's start.
            if (!breakIterator.isBoundary(offset) ||
                (isWordCharBefore(offset) && getPrevWordBeginningOnTwoWordsBoundary)) {
                return breakIterator.preceding(offset)
            }
            return offset
        } else if (isWordCharBefore(offset)) {
            return breakIterator.preceding(offset)
        }
        // -1 equals BreakIterator.DONE.
        return -1
    }

    /**
     * Following word boundary.
     *
     * @param offset the character offset to start the scan.
     * @return the word boundary or BreakIterator#DONE if boundary is not found.
     */
    private fun followingWordBoundary(offset: Int, getNextWordEndOnTwoWordBoundary: Boolean): Int {
        checkOffset(offset)
        if (isWordCharBefore(offset)) {
            if (!breakIterator.isBoundary(offset) ||
                (isWordCharAt(offset) && getNextWordEndOnTwoWordBoundary)) {
                return breakIterator.following(offset)
            }
            return offset
        } else if (isWordCharAt(offset)) {
            return breakIterator.following(offset)
        }
        return -1
    }

    private fun isWordCharBefore(offset: Int): Boolean {
        // The +1 leaves a character before the offset, so offset 0 returns false and
        // codePointBefore never throws.
        return offset <= windowEnd && windowStart + 1 <= offset && Character.isLetterOrDigit(
            Character.codePointBefore(
                text,
                offset
            )
        )
    }

    private fun isWordCharAt(offset: Int): Boolean {
        // The strict upper bound leaves a character at the offset for codePointAt.
        return offset < windowEnd && windowStart <= offset &&
                Character.isLetterOrDigit(Character.codePointAt(text, offset))
    }

    private fun isWordStart(offset: Int): Boolean {
        // Here a word start is judged only by break punctuation, not by letters or digits as
        // isWordCharAt does.
        return !isWordBreakCharAt(offset) && isWordBreakCharBefore(offset)
    }

    private fun isWordEnd(offset: Int): Boolean {
        return isWordBreakCharAt(offset) && !isWordBreakCharBefore(offset)
    }

    /**
     * Following word boundary, taking the next word end on a boundary between two words.
     */
    fun nextWordEnd(offset: Int): Int {
        return followingWordBoundary(offset, true)
    }

    /**
     * Preceding word boundary, taking the previous word beginning on a boundary between two words.
     */
    fun previousWordStart(offset: Int): Int {
        return precedingWordBoundary(offset, true)
    }

    fun previousWordEnd(offset: Int): Int {
        checkOffset(offset)

        var index = offset
        // The loop ends when previousBoundary returns DONE, which happens at the start of the
        // iterator's text.
        while (index != BreakIterator.DONE) {
            if (isWordEnd(index)) {
                return index
            }
            index = previousBoundary(index)
        }
        return BreakIterator.DONE
    }

    fun nextWordStart(offset: Int): Int {
        checkOffset(offset)

        var index = offset
        // The loop ends when nextBoundary returns DONE past the last boundary.
        while (index != BreakIterator.DONE) {
            if (isWordStart(index)) {
                return index
            }
            index = nextBoundary(index)
        }
        return BreakIterator.DONE
    }

    fun isWordBreakCharBefore(offset: Int): Boolean {
        return if (offset <= windowEnd && windowStart + 1 <= offset) {
            val codePoint = Character.codePointBefore(text, offset)
            isBreakPunctuation(codePoint)
        } else {
            false
        }
    }

    fun isWordBreakCharAt(offset: Int): Boolean {
        return if (offset < windowEnd && windowStart <= offset) {
            val codePoint = Character.codePointAt(text, offset)
            isBreakPunctuation(codePoint)
        } else {
            false
        }
    }

    fun nextBoundary(offset: Int): Int {
        checkOffset(offset)
        return breakIterator.following(offset)
    }

    fun previousBoundary(offset: Int): Int {
        checkOffset(offset)
        return breakIterator.preceding(offset)
    }

    companion object {
        // Runs once when the class is loaded.
        init {
            StringDecoder.register(WordIterator::class.java, 1088)
        }

        /**
         * Returns true if the code point is a punctuation character.
         * Some characters such as ( are categorized as open punctuation.
         *
         * @param codePoint a code point
         * @return true if codePoint is a punctuation character
         */
        fun isBreakPunctuation(codePoint: Int): Boolean {
            val type = Character.getType(codePoint)
            // Whitespace, symbols such as '+', and letters are not break punctuation. Only these
            // seven punctuation categories count.
            return type == Character.CONNECTOR_PUNCTUATION.toInt() || type == Character.DASH_PUNCTUATION.toInt() ||
                    type == Character.END_PUNCTUATION.toInt() || type == Character.FINAL_QUOTE_PUNCTUATION.toInt() ||
                    type == Character.INITIAL_QUOTE_PUNCTUATION.toInt() ||
                    type == Character.OTHER_PUNCTUATION.toInt() ||
                    type == Character.START_PUNCTUATION.toInt()
        }
    }
}
