/*
 * Holds a stored PIN hash with its rating and last-modified date, all as strings.
 */
package app.download

data class PinRecord(
    val hashedPIN: String,
    val lastModifiedDate: String,
    val rating: String,
)
