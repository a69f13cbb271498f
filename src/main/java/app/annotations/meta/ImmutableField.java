/*
 * Marker annotation for fields, readable at runtime, with no elements; it carries a ModifierSet
 * meta-annotation naming AccessModifier.FINAL.
 */
package app.annotations.meta;

import app.annotations.AccessModifier;
import app.annotations.ModifierSet;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@ModifierSet(modifier = AccessModifier.FINAL)
public @interface ImmutableField {}
