package app.error

import strings.StringDecoder

/**
 * A safe message extraction extension function that returns the most descriptive error message available for the exception.
 */
fun Throwable.getSafeMessage(): String {
    // Empty strings are skipped like nulls. toString is the final fallback, so some text is always
    // returned.
    return localizedMessage?.takeIf { it.isNotEmpty() }
        ?: message?.takeIf { it.isNotEmpty() }
        ?: toString()
}

/**
 * Checks whether this [Throwable] chain contains a cause of exactly the class [exception].
 *
 * @param exception The throwable class to check for in this chain.
 * @return `true` if any exception in this chain is of class [exception], otherwise `false`.
 */
fun Throwable.hasCauseOfType(exception: Class<out Throwable>): Boolean {
    // Requires the exact class, so a subclass of the requested type does not match. The search
    // follows cause links from this throwable inward.
    return if (javaClass == exception) {
        true // This throwable is the exact type we are looking for
    } else {
        cause?.hasCauseOfType(exception) ?: false // Check if any cause is of that class
    }
}

/**
 * Searches the cause chain for a throwable of exactly the class [exception] and returns its message.
 *
 * @param exception The throwable class to search for in the cause chain.
 * @return The message of the first occurrence of class [exception], or a default text if not found.
 */
fun Throwable.findCauseMessage(exception: Class<out Throwable>): String {
    return when {
        // A match with a null message returns the same fallback as no match, so callers cannot
        // tell the two apart.
        javaClass == exception -> message ?: StringDecoder.decode(7242) // Return message if it's the right type
        else -> cause?.findCauseMessage(exception) ?: StringDecoder.decode(7242) // Search recursively in the cause chain
    }
}

/**
 * Generates a detailed description of a [Throwable], including its cause chain if present.
 *
 * This function recursively searches for the root cause of this [Throwable] and returns
 * a formatted string describing it.
 *
 * @return A [String] representing the innermost cause, or if none, the original throwable details.
 */
fun Throwable.describe(): String =
    cause?.describe() ?: "$this:${stackTrace.firstOrNull()}"
