/*
 * Declares a logging callback with an enabled flag. NoOpEventListener, created only as the shared
 * NO_OP instance, reports itself disabled and ignores every log call.
 */
package listeners

interface EventListener {
    val isEnabled: kotlin.Boolean
    fun log(tag: String, point: IntPoint, message: String, event: CompanionAdData, extra: String)

    class NoOpEventListener private constructor() : EventListener {
        override val isEnabled: kotlin.Boolean = false

        override fun log(tag: String, point: IntPoint, message: String, event: CompanionAdData, extra: String) {
        }

        companion object {
            @JvmField
            val NO_OP = NoOpEventListener()
        }
    }
}
