// Stand-in for the DRM agent library's Request, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.network.request;

import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class Request {
    public final URL url;
    public Map<String, List<String>> requestHeaders;
    public Proxy proxy;

    public Request(URL url) {
        this.url = url;
    }
}
