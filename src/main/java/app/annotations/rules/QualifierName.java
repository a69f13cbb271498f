/*
 * Runtime type-use qualifier holding one required string, placed directly under ValueList by its
 * Supertypes declaration, with BoundedType declared below it.
 */
package app.annotations.rules;

import typesystem.Supertypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Supertypes(ValueList.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface QualifierName {
    String value();
}
