/*
 * Declares a runtime-retained qualifier for character sequences that carries a name string and a
 * When value defaulting to ALWAYS, with no validator of its own.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import meta.TypeQualifier;
import meta.When;

/**
 * Marker to accompany Regular Expression annotations.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = CharSequence.class)
public @interface RegExMarker {
    String value();
    When when() default When.ALWAYS;
}
