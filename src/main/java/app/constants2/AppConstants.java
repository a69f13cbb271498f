/*
 * Holder of a name constant that cannot be instantiated; its static block calls StringDecoder.load
 * when the class initializes.
 */
package app.constants2;

import strings.StringDecoder;

public final class AppConstants {
    public static final String DEFAULT_NAME = null;
    static {
        StringDecoder.load(AppConstants.class, 1062);
    }
    private AppConstants() {}
}
