/*
 * Wraps one Int day count, gaining data-class equality, copy and toString.
 */
package app.download

data class DaysSinceModified(
    val numberOfDaysSinceLastModified: Int
)
