package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.b0_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2

/**
 * Decides which descriptors of a class are accepted.
 */
interface DescriptorFilter {

    /**
     * Returns `true` when [descriptor] is accepted for [classDescriptor].
     */
    fun accept(classDescriptor: e_2, descriptor: b0_2): Boolean

    /**
     * Every descriptor is accepted.
     */
    object AcceptAllFilter : DescriptorFilter {
        /**
         * Neither argument is inspected.
         */
        override fun accept(
            classDescriptor: e_2,
            descriptor: b0_2
        ): Boolean = true
    }

    /**
     * Rejects descriptors that carry the annotation given by [SuppressedAnnotations].
     */
    object AnnotationExcludingFilter : DescriptorFilter {

        /**
         * classDescriptor is ignored, so a descriptor gets the same answer in every class.
         */
        override fun accept(
            classDescriptor: e_2,
            descriptor: b0_2
        ): Boolean = !descriptor.annotations.v3(SuppressedAnnotations.excludedAnnotation())
    }
}
