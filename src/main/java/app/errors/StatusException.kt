/*
 * Exception with a required message and a nullable status code.
 */
package app.errors

class StatusException(
    override val message: String,
    val statusCode: Int?
) : Exception(message)
