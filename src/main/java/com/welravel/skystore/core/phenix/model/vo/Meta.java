/*
 * Carries the HTTP status code of a response, which is 0 when none is given.
 */
package com.welravel.skystore.core.phenix.model.vo;

public class Meta {

    private int httpCode;

    public Meta() {
    }

    public Meta(final int httpCode) {
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
