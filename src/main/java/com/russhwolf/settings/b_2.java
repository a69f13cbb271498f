/*
 * Holds one boolean and two string fields, and loading the class runs StringDecoder.initFields on
 * it.
 */
package com.russhwolf.settings;

import strings.StringDecoder;

public final class b_2 {

    public static final boolean a = false;

    public static final String b = null;

    public static final String c = null;

    static {
        StringDecoder.initFields(b_2.class, 398);
    }
}
