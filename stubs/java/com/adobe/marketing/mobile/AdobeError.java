// Stand-in for the Adobe mobile SDK's error type, AdobeError (com.adobe.marketing.mobile:core is served by no registry).
package com.adobe.marketing.mobile;

/** An SDK error: a numeric code and a name. */
public final class AdobeError {
    /** The error for an unexpected argument. */
    public static final AdobeError UNEXPECTED_ERROR = new AdobeError(0, "unexpected argument");

    private final int code;
    private final String name;

    private AdobeError(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorName() {
        return name;
    }
}
