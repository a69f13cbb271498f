// Stand-in for the DRM agent library's class, written from its callers in this tree: the default HTTP helper that the
// app extends to set up each connection the agent opens.
package com.lannebex.drmagent.utils;

import com.lannebex.drmagent.HTTPConnectionHelper;

import java.net.URL;
import java.net.URLConnection;

public class HTTPConnectionHelperImpl implements HTTPConnectionHelper {
    /** Called before each connection is opened; the default leaves the connection as it is. */
    public void setupClient(final URLConnection connection, final URL url) {
    }
}
