// Stand-in for the Adobe mobile SDK's error type, under the name the app uses (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile;

/** An SDK error: a numeric code (a) and a name (b). */
public final class c_2 {
    /** The error for an unexpected argument. */
    public static final c_2 Z = new c_2(0, "unexpected argument");

    private final int code;
    private final String name;

    private c_2(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int a() {
        return code;
    }

    public String b() {
        return name;
    }
}
