/*
 * Declares a runtime-retained string qualifier whose validator compiles the annotation's regex
 * with its flags and reports ALWAYS only when the whole constant string matches.
 */
package app.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

import meta.TypeQualifier;
import meta.TypeQualifierValidator;
import meta.When;

/**
 * Marks strings that must fully match the given regular expression.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@TypeQualifier(applicableTo = String.class)
public @interface MatchesPattern {
    @ValidRegex
    String value();

    int flags() default 0;

    final class MatchesPatternValidator implements TypeQualifierValidator<MatchesPattern> {

        @Override
        public final When forConstantValue(MatchesPattern annotation, final Object o) {
            // matches() requires the entire input to match rather than a substring, so the pattern
            // "a+" accepts "aaa" but not "baa"; the pattern is compiled again on each call.
            if (Pattern.compile(annotation.value(), annotation.flags()).matcher((String) o).matches()) {
                return When.ALWAYS;
            } else {
                return When.NEVER;
            }
        }
    }
}
