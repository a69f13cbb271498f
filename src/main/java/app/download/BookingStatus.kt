/*
 * Names five booking states; the enum itself attaches no behaviour or ordering rules.
 */
package app.download

enum class BookingStatus {
    BOOKED,
    INITIATED,
    FINALISED,
    CANCELLED,
    DELETED
}
