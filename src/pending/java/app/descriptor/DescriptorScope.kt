package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.b0_2
import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.descriptors.e_2
import kotlin.reflect.jvm.internal.impl.name.f_2
import kotlin.reflect.jvm.internal.impl.types.G_2

/**
 * Supplies additional descriptor data for a class.
 */
interface DescriptorScope {

    /**
     * Additional descriptors named [name] for [classDescriptor].
     */
    fun getContributedVariables(
        name: f_2,
        classDescriptor: e_2
    ): Collection<b0_2>

    /**
     * Additional classifiers for [classDescriptor].
     */
    fun getContributedClassifiers(
        classDescriptor: e_2
    ): Collection<d_2>

    /**
     * Additional supertypes for [classDescriptor].
     */
    fun getSupertypes(
        classDescriptor: e_2
    ): Collection<G_2>

    /**
     * Additional names for [classDescriptor].
     */
    fun getNestedClassNames(
        classDescriptor: e_2
    ): Collection<f_2>

    /**
     * No-op scope that yields no additional members.
     */
    object EmptyDescriptorScope : DescriptorScope {

        // Empty whatever the name, so no variables are added for any class.
        override fun getContributedVariables(
            name: f_2,
            classDescriptor: e_2
        ): Collection<b0_2> = emptyList()

        // No classifiers are added; the result is an empty list, never null.
        override fun getContributedClassifiers(
            classDescriptor: e_2
        ): Collection<d_2> = emptyList()

        // Empty for every class descriptor; the argument is never inspected.
        override fun getSupertypes(
            classDescriptor: e_2
        ): Collection<G_2> = emptyList()

        // No nested names, matching the absence of contributed classifiers above.
        override fun getNestedClassNames(
            classDescriptor: e_2
        ): Collection<f_2> = emptyList()
    }
}
