/*
 * Enum pairing each player error code with its reason and fatality.
 */
package app.errors

enum class PlayerErrorCode(
    val code: String,
    val reason: String,
    val isFatal: Boolean
) {
    CDN_FAILOVER("CV001", "CDN failed", false)
}
