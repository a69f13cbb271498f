// Stand-in for the hidden-string decoder that returns a token per number ("s" + number); it decodes nothing.
package cl

/** Top-level function because Kotlin callers import it as `cl.decodeString`. */
fun decodeString(id: Int): String = "s$id"
