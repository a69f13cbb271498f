/*
 * Names the two connection kinds, each value equal to its constant name.
 */
package ads.tracking

enum class NetworkType(val value: String) {
  MOBILE("MOBILE"),
  WIFI("WIFI")
}
