package com.welravel.skystore.core.model.url;

/**
 * Appends query parameters to endpoint URLs; existing same-named parameters may be replaced.
 */
public interface UrlParameterAdder {
    /**
     * Adds parameters to the specified base endpoint;
     * @param baseEndpoint the raw endpoint
     * @return the raw endpoint with the parameters added explicitly
     */
    public String addParamsToEndpoint(String baseEndpoint);
}
