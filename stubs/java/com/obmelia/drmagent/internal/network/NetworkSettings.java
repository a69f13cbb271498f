// Stand-in for the DRM agent library's NetworkSettings, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.network;

import com.lannebex.drmagent.HTTPConnectionHelper;

import java.util.Map;

public final class NetworkSettings {
    public int connectTimeout = 15;
    public int dataTimeout = 15;
    public boolean acceptUnsupportedByteRangeServers;
    public HTTPConnectionHelper proxy;
    public Map<String, String> additionalHeaders;

    public static final class ProxyConfig {
        public final String host;
        public final int port;

        public ProxyConfig(String host, Integer port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public String toString() {
            return host + ":" + port;
        }
    }
}
