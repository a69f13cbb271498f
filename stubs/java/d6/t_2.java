// Stand-in for the visible-for-testing annotation under the obfuscated name the app's video player uses; it marks, nothing more.
package d6;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member made visible for tests. */
@Retention(RetentionPolicy.CLASS)
public @interface t_2 {
}
