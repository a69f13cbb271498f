/*
 * Declares an internal exception that takes its message from StringDecoder by a fixed key.
 */
package errors

import strings.StringDecoder

internal class InvalidStateException(
) : Exception(StringDecoder.decode(2971))
