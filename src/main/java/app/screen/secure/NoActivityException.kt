/*
 * Exception with a decoded message, thrown when no Activity is attached.
 */
package app.screen.secure

import strings.StringDecoder

class NoActivityException() : Exception(StringDecoder.decode(21479))
