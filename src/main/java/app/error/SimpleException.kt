package app.error

/**
 * An [Exception] carrying only a message, for errors the SDK raises itself.
 */
class SimpleException(message: String) : Exception(message)
