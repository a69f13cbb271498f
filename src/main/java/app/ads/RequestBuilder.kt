/*
 * Contract for producing a RequestConfig; each implementation chooses params, method and headers.
 */
package app.ads

public interface RequestBuilder {
    public fun build(): RequestConfig
}
