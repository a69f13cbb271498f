/*
 * Declares four per-class queries that contribute extra variables, classifiers, supertypes and
 * nested class names. It also ships a no-op implementation. EmptyDescriptorScope is the one to
 * pass when nothing should be added, because each of its queries returns an empty read-only list
 * whatever the arguments.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.KotlinType

/**
 * Supplies additional descriptor data for a class.
 */
interface DescriptorScope {

    /**
     * Additional descriptors named [name] for [classDescriptor].
     */
    fun getContributedVariables(
        name: Name,
        classDescriptor: ClassDescriptor
    ): Collection<SimpleFunctionDescriptor>

    /**
     * Additional classifiers for [classDescriptor].
     */
    fun getContributedClassifiers(
        classDescriptor: ClassDescriptor
    ): Collection<ClassifierDescriptor>

    /**
     * Additional supertypes for [classDescriptor].
     */
    fun getSupertypes(
        classDescriptor: ClassDescriptor
    ): Collection<KotlinType>

    /**
     * Additional names for [classDescriptor].
     */
    fun getNestedClassNames(
        classDescriptor: ClassDescriptor
    ): Collection<Name>

    /**
     * No-op scope that yields no additional members.
     */
    object EmptyDescriptorScope : DescriptorScope {

        // Ignores both arguments, so every name yields no variables. The returned list is
        // read-only, so a caller must copy it before adding entries of its own.
        override fun getContributedVariables(
            name: Name,
            classDescriptor: ClassDescriptor
        ): Collection<SimpleFunctionDescriptor> = emptyList()

        override fun getContributedClassifiers(
            classDescriptor: ClassDescriptor
        ): Collection<ClassifierDescriptor> = emptyList()

        override fun getSupertypes(
            classDescriptor: ClassDescriptor
        ): Collection<KotlinType> = emptyList()

        override fun getNestedClassNames(
            classDescriptor: ClassDescriptor
        ): Collection<Name> = emptyList()
    }
}
