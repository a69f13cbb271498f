// Stand-in for the hidden-string decoder that returns a token per number ("s" + number; the numbers that the code shows to name one key share one, strings.SharedTokens); it decodes nothing.
package strings

/**
 * Kotlin object so Kotlin callers can use the named argument `decode(key = n)`; every member is
 * [JvmStatic] so Java callers keep calling `StringDecoder.decode(n)` statically.
 *
 * The methods that take a class and a number only stand in for the call that fills that class's
 * fields; they do nothing, so the fields keep their declared initial values.
 */
object StringDecoder {
    @JvmStatic
    fun decode(key: Int): String = SharedTokens.token(SharedTokens.STRINGS, key)

    @JvmStatic
    fun decode(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun a(key: Int): String = SharedTokens.token(SharedTokens.STRINGS, key)

    @JvmStatic
    fun a(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun get(key: Int): String = SharedTokens.token(SharedTokens.STRINGS, key)

    @JvmStatic
    fun lookup(key: Int): String = SharedTokens.token(SharedTokens.STRINGS, key)

    @JvmStatic
    fun register(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun registerClass(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun initClass(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun initFields(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun initStrings(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun initialize(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun load(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun loadConstants(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun loadFields(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun loadStrings(target: Class<*>?, id: Int) {}

    @JvmStatic
    fun decodeFields(target: Class<*>?, id: Int) {}
}
