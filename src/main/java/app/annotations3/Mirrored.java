/*
 * Declares a member-less annotation for types and packages, recorded in class files but not kept
 * for runtime reflection, itself tagged with two further annotations.
 */
package app.annotations3;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.PACKAGE})
@meta.ApplicableTo({ElementType.METHOD, ElementType.PARAMETER})
@Marker
public @interface Mirrored {
}
