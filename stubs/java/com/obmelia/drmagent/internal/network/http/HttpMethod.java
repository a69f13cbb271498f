// Stand-in for the DRM agent library's HttpMethod, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.network.http;

public enum HttpMethod {
    GET,
    HEAD,
    POST
}
