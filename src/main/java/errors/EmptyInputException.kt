/*
 * Declares an exception that takes its message from StringDecoder by a fixed key and has no
 * constructor parameters.
 */
package errors

import strings.StringDecoder

class EmptyInputException(
) : Exception(StringDecoder.decode(2962))
