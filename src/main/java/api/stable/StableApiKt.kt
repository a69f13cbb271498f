/*
 * Declares an empty top-level function marked as available since Kotlin 1.6.
 */
package api.stable

@SinceKotlin("1.6")
fun stableApi() {
}
