/*
 * Contract for turning a client-side value object into a server request.
 */
package com.welravel.skystore.core.model.converter.request;

public interface RequestConverter<From, To> {

    To convertFromClientVO(final From from);
}
