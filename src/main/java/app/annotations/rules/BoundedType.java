/*
 * Type-use qualifier with no elements, declared by Supertypes as a subtype of both ValueList and
 * QualifierName, and limited by AllowedLocations to explicit lower and upper bounds.
 */
package app.annotations.rules;

import typesystem.AllowedLocations;
import typesystem.Supertypes;
import typesystem.UseLocation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Supertypes({ValueList.class, QualifierName.class})
@AllowedLocations({UseLocation.EXPLICIT_LOWER_BOUND, UseLocation.EXPLICIT_UPPER_BOUND})
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface BoundedType {}
