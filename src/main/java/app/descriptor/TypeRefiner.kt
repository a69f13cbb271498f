package app.descriptor

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.SimpleType

/**
 * Lets consumers refine [SimpleType] instances for a given class.
 */
interface TypeRefiner {

    /**
     * Invoked with the class id along with the type; the returned [SimpleType]
     * is used in place of [type].
     */
    fun refine(classId: ClassId, type: SimpleType): SimpleType

    /**
     * Returns the type unchanged.
     */
    object IdentityTypeRefiner : TypeRefiner {
        /**
         * classId is ignored and the same instance comes back, so identity comparisons still hold.
         */
        override fun refine(classId: ClassId, type: SimpleType): SimpleType = type
    }
}
