package compose.reflect

/**
 * Placeholder values for the argument slots of a reflected call that the caller leaves out: the
 * JVM default of each primitive type, null for reference types.
 */
internal object DefaultValues {

    fun of(type: Class<*>): Any? = when (type) {
        java.lang.Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        java.lang.Short.TYPE -> 0.toShort()
        java.lang.Byte.TYPE -> 0.toByte()
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        java.lang.Character.TYPE -> 0.toChar()
        java.lang.Boolean.TYPE -> false
        else -> null
    }
}
