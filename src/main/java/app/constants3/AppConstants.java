/*
 * Declares constant fields fixed at false and null; its static block only passes the class to
 * StringDecoder.initClass.
 */
package app.constants3;

import strings.StringDecoder;

public final class AppConstants {
    public static final boolean debug = false;
    public static final String name = null;
    public static final String key = null;
    public static final String value = null;

    static {
        StringDecoder.initClass(AppConstants.class, 443);
    }
}
