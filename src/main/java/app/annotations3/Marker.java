package app.annotations3;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import meta.TypeQualifier;

/**
 * The type qualifier that a default annotation of this package (such as Mirrored) applies to the
 * elements in its scope.
 */
@Documented
@TypeQualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Marker {
}
