/*
 * Runs each qualifier's validator against constant values and checks the When it returns, using
 * real annotation instances read off one field.
 */
package app.validation;

import static org.junit.Assert.assertEquals;

import meta.When;
import org.junit.Test;

/** The type qualifiers' validators judge constant values. */
public class ValidatorsTest {

    /**
     * The field only carries these annotations; on reads them through reflection and never reads
     * its value.
     */
    @MatchesPattern("[a-z]+") @NonNegative @NonNull @ValidRegex
    private static final Object annotated = null;

    private static <A extends java.lang.annotation.Annotation> A on(Class<A> type) throws Exception {
        return ValidatorsTest.class.getDeclaredField("annotated").getAnnotation(type);
    }

    @Test
    public void nonNegativeComparesLongsWithoutTruncation() throws Exception {
        NonNegative.NonNegativeValidator v = new NonNegative.NonNegativeValidator();
        NonNegative a = on(NonNegative.class);
        // 2147483648 is one more than Integer.MAX_VALUE, so a check that narrowed the value to int
        // would see a negative number.
        assertEquals(When.ALWAYS, v.forConstantValue(a, 2147483648L));
        assertEquals(When.NEVER, v.forConstantValue(a, -1L));
        // Converting -0.5 to a long would give 0, so NEVER here shows that the sign is judged on
        // the double.
        assertEquals(When.NEVER, v.forConstantValue(a, -0.5d));
        assertEquals(When.NEVER, v.forConstantValue(a, null));
    }

    @Test
    public void patternsMatchTheWholeStringAndRegexesMustCompile() throws Exception {
        MatchesPattern.MatchesPatternValidator m = new MatchesPattern.MatchesPatternValidator();
        assertEquals(When.ALWAYS, m.forConstantValue(on(MatchesPattern.class), "abc"));
        // [a-z]+ finds abc inside abc1, so NEVER shows that the pattern must cover the whole
        // string.
        assertEquals(When.NEVER, m.forConstantValue(on(MatchesPattern.class), "abc1"));

        ValidRegex.ValidRegexValidator r = new ValidRegex.ValidRegexValidator();
        assertEquals(When.ALWAYS, r.forConstantValue(on(ValidRegex.class), "a(b)*"));
        assertEquals(When.NEVER, r.forConstantValue(on(ValidRegex.class), "a(b"));
        assertEquals(When.NEVER, new NonNull.NonNullValidator().forConstantValue(on(NonNull.class), null));
    }
}
