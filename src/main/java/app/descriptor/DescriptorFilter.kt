package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

/**
 * Decides which descriptors of a class are accepted.
 */
interface DescriptorFilter {

    /**
     * Returns `true` when [descriptor] is accepted for [classDescriptor].
     */
    fun accept(classDescriptor: ClassDescriptor, descriptor: SimpleFunctionDescriptor): Boolean

    /**
     * Every descriptor is accepted.
     */
    object AcceptAllFilter : DescriptorFilter {
        /**
         * Neither argument is inspected.
         */
        override fun accept(
            classDescriptor: ClassDescriptor,
            descriptor: SimpleFunctionDescriptor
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
            classDescriptor: ClassDescriptor,
            descriptor: SimpleFunctionDescriptor
        ): Boolean = !descriptor.annotations.hasAnnotation(SuppressedAnnotations.excludedAnnotation())
    }
}
