/*
 * Same shape as ModifierSet: an annotation-type meta-annotation with deprecated javax.lang.model
 * Modifier values and AccessModifier values, each empty by default.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ModifierSpec {

    @Deprecated
    Modifier[] value() default {};
    AccessModifier[] modifier() default {};
}
