package textbreak

import java.util.Locale
import strings.StringDecoder

/**
 * Finds word boundaries near an offset, falling back to the offset itself when none is found.
 */
internal class SafeWordBoundary(
    locale: Locale, text: CharSequence,
) {
    /**
     * With the whole text as the range, the window is [0, text.length], and offsets outside it
     * throw IllegalArgumentException.
     */
    private val wordIterator = WordIterator(text, 0, text.length, locale)

    fun nearestWordStart(offset: Int): Int {
        val pos = if (wordIterator.isWordBreakCharBefore(wordIterator.nextBoundary(offset))) {
            wordIterator.nextWordStart(offset)
        } else {
            wordIterator.nextWordEnd(offset)
        }
        // -1 is BreakIterator.DONE, and the offset replaces it so callers always get a position
        // back.
        return if (pos != -1) pos else offset
    }

    fun nearestWordEnd(offset: Int): Int {
        val pos = if (wordIterator.isWordBreakCharAt(wordIterator.previousBoundary(offset))) {
            wordIterator.previousWordEnd(offset)
        } else {
            wordIterator.previousWordStart(offset)
        }
        return if (pos != -1) pos else offset
    }

    companion object {
        // Runs once when the class is loaded.
        init {
            StringDecoder.register(SafeWordBoundary::class.java, 799)
        }
    }
}
