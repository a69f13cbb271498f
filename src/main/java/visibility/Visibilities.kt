package visibility

import kotlin.reflect.jvm.internal.impl.descriptors.Visibility
import strings.StringDecoder

/**
 * Extra visibility kinds; each one normalizes to [kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.Protected].
 */
object Visibilities {

    /**
     * Every visibility here returns Visibilities.Protected from normalize(), so all three normalize to the same value.
     */
    object PrivateVisibility : Visibility(StringDecoder.decode(1655), true) {
        override fun getInternalDisplayName(): String {
            return StringDecoder.decode(1656)
        }

        override fun normalize(): Visibility {
            return kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.Protected.INSTANCE
        }
    }

    object ProtectedVisibility : Visibility(StringDecoder.decode(1677), true) {
        override fun compareTo(other: Visibility): Int? {
            // Not comparable with Visibilities.Internal, so null is returned for it.
            return when {
                // The identity check runs first, so comparing with itself gives 0 before the null
                // case is reached.
                this == other -> 0
                other === kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.Internal.INSTANCE -> null
                else -> if (kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.INSTANCE.isPrivate(other)) 1 else -1
            }
        }
        override fun getInternalDisplayName(): String {
            return StringDecoder.decode(1679)
        }

        override fun normalize(): Visibility {
            return kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.Protected.INSTANCE
        }
    }

    /**
     * Unlike the other two, this passes false to the constructor and never returns null from compareTo().
     */
    object LocalVisibility : Visibility(StringDecoder.decode(1685), false) {
        override fun compareTo(e: Visibility): Int? {
            if (this === e) {
                return 0
            }
            return if (kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.INSTANCE.isPrivate(e)) 1 else -1
        }

        override fun getInternalDisplayName(): String {
            return StringDecoder.decode(1687)
        }

        override fun normalize(): Visibility {
            return kotlin.reflect.jvm.internal.impl.descriptors.Visibilities.Protected.INSTANCE
        }
    }

}
