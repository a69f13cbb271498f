package functions

/**
 * A value read each time it is invoked, such as the current stream position.
 */
typealias ValueProvider<T> = () -> T

/**
 * A function of two arguments.
 */
typealias BinaryFunction<P1, P2, R> = (P1, P2) -> R
