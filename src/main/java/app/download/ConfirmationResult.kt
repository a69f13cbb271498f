/*
 * Pairs a list of confirmed strings with an Error per string key.
 */
package app.download

data class ConfirmationResult(
    var confirmed: List<String>,
    var errors: Map<String, Error>,
)
