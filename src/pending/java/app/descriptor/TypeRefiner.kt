package app.descriptor

import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.types.O_2

/**
 * Lets consumers refine [O_2] instances for a given class.
 */
interface TypeRefiner {

    /**
     * Invoked with the class id along with the type; the returned [O_2]
     * is used in place of [type].
     */
    fun refine(classId: b_2, type: O_2): O_2

    /**
     * Returns the type unchanged.
     */
    object IdentityTypeRefiner : TypeRefiner {
        /**
         * classId is ignored and the same instance comes back, so identity comparisons still hold.
         */
        override fun refine(classId: b_2, type: O_2): O_2 = type
    }
}
