/*
 * Formats a Long of epoch milliseconds with a new SimpleDateFormat in the default locale, using a
 * decoded default pattern.
 */
package timing

import strings.StringDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Long.formatDate(format: String = StringDecoder.decode(2994)): String {
    val formatter = SimpleDateFormat(format, Locale.getDefault())
    return formatter.format(Date(this))
}
