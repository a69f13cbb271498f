/*
 * Top of this qualifier hierarchy: the empty Supertypes list gives it no parent, and it carries
 * HierarchyDefault.
 */
package app.annotations.rules;

import typesystem.HierarchyDefault;
import typesystem.Supertypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Supertypes({})
@HierarchyDefault
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface ValueList {
    // Omitting value yields an empty array, so a bare ValueList annotation is legal.
    String[] value() default {};
}
