/*
 * Sealed hierarchy of four path failures, each keeping the path (possibly null), so a when
 * expression can match them exhaustively.
 */
package app.error2

sealed class PathException(val path: String? = null) : Exception() {
    class InvalidPathException(path: String?) : PathException(path)
    class MissingPathException(path: String?) : PathException(path)
    class EmptyPathException(path: String?) : PathException(path)
    class UnreadablePathException(path: String?) : PathException(path)
}
