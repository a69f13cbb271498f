/*
 * Wraps a reflected composable Method and calls it with its full signature: real arguments first,
 * then the Composer, then zeroed change-flag ints, then default-bitmask ints. ComposableInfo
 * supplies the counts of real parameters, change-flag slots and default masks, and the parameter
 * views trim the signature to the real parameters. Equality and hashing use only the Method.
 */
package compose.reflect

import androidx.compose.runtime.Composer
import strings.StringDecoder
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Parameter
import kotlin.math.min

class ComposableMethod internal constructor(
    val method: Method,
    private val info: ComposableInfo
) {
    val paramCount: Int
        get() = info.realParamsCount
    val parameterTypes: Array<Class<*>>
        get() = method.parameterTypes.copyOfRange(0, info.realParamsCount)
    val parameters: Array<Parameter>
        get() = method.parameters.copyOfRange(0, info.realParamsCount)

    /**
     * Invoke the composable function.
     * @param args the arguments to pass to the function.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun invoke(composer: Composer, instance: Any?, vararg args: Any?): Any? {
        val params = info.realParamsCount
        val changed = info.changedParams
        val masks = info.defaultParams
        val allocParams = method.parameterTypes.size
        val composerIndex = params
        val startRestartGroupIndex = params + 1
        // For example, with params=3, changed=1 and masks=1, the composer goes at index 3, the
        // change flag at 4, and the default mask at 5, giving six slots.
        val defaultFlagStartIndex = params + changed + 1

        // Each mask holds one bit per real parameter (31 per mask), set where the argument is missing or null
        val defaultMasks = Array(masks) { maskGroup ->
            val start = maskGroup * 31
            (start until min(start + 31, params)).mapIndexed { index, paramIndex ->
                if (paramIndex < args.size && args[paramIndex] != null) 0 else 1 shl index
            }.fold(0) { a, b -> a or b }
        }

        // A missing real argument gets DefaultValues for its type, and its bit in the mask is set
        // so the function applies its own default. For example, params=3 with args=(a) gives mask
        // 0b110.
        val realArgs = Array(allocParams) { i ->
            when (i) {
                in 0 until params -> if (i in args.indices) args[i] else DefaultValues.of(method.parameterTypes[i])

                composerIndex -> composer
                startRestartGroupIndex -> 0
                in params + 2 until defaultFlagStartIndex -> 0
                in defaultFlagStartIndex until allocParams -> defaultMasks[i - defaultFlagStartIndex]

                else -> throw IllegalStateException(StringDecoder.decode(7770))
            }
        }
        return method.invoke(instance, *realArgs)
    }

    override fun equals(other: Any?): Boolean {
        return other is ComposableMethod && method == other.method
    }

    override fun hashCode(): Int {
        return method.hashCode()
    }
}
