/*
 * Holds a latitude and longitude pair plus an optional postal code.
 */
package ads.tracking

data class GeoLocation(
  val latitude: Double,
  val longitude: Double,
  val postalCode: String? = null,
)
