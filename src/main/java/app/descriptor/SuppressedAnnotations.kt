/*
 * Wraps one internal kotlin-reflect constant in an accessor of this package, for the descriptor
 * filter to use.
 */
package app.descriptor

import kotlin.reflect.jvm.internal.impl.descriptors.deserialization.PlatformDependentDeclarationFilterKt
import kotlin.reflect.jvm.internal.impl.name.FqName

/**
 * The annotation that [DescriptorFilter.AnnotationExcludingFilter] rejects: kotlin-reflect's
 * platform-dependent marker.
 */
object SuppressedAnnotations {
    /**
     * Delegates to kotlin-reflect's internal getter on each call; nothing is cached here.
     */
    fun excludedAnnotation(): FqName = PlatformDependentDeclarationFilterKt.getPLATFORM_DEPENDENT_ANNOTATION_FQ_NAME()
}
