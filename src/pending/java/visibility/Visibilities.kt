package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.p0_2
import kotlin.reflect.jvm.internal.impl.descriptors.q0_2
import strings.StringDecoder

/**
 * Extra visibility kinds; each one normalizes to [p0_2.g_2].
 */
object Visibilities {

    /**
     * Every visibility here returns p0_2.g_2.c from d(), so all three normalize to the same value.
     */
    object PrivateVisibility : q0_2(StringDecoder.decode(1655), true) {
        override fun b(): String {
            return StringDecoder.decode(1656)
        }

        override fun d(): q0_2 {
            return p0_2.g_2.c
        }
    }

    object ProtectedVisibility : q0_2(StringDecoder.decode(1677), true) {
        override fun a(other: q0_2): Int? {
            // Not comparable with p0_2.b_2, so null is returned for it.
            return when {
                // The identity check runs first, so comparing with itself gives 0 before the null
                // case is reached.
                this == other -> 0
                other === p0_2.b_2.c -> null
                else -> if (p0_2.a.b(other)) 1 else -1
            }
        }
        override fun b(): String {
            return StringDecoder.decode(1679)
        }

        override fun d(): q0_2 {
            return p0_2.g_2.c
        }
    }

    /**
     * Unlike the other two, this passes false to the constructor and never returns null from a().
     */
    object LocalVisibility : q0_2(StringDecoder.decode(1685), false) {
        override fun a(e: q0_2): Int? {
            if (this === e) {
                return 0
            }
            return if (p0_2.a.b(e)) 1 else -1
        }

        override fun b(): String {
            return StringDecoder.decode(1687)
        }

        override fun d(): q0_2 {
            return p0_2.g_2.c
        }
    }

}
