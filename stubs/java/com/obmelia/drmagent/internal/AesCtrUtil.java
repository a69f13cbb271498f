// Stand-in for the DRM agent library's AesCtrUtil, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.obmelia.drmagent.internal.network.NetworkSettings;
import com.obmelia.drmagent.internal.network.http.HttpMethod;
import com.obmelia.drmagent.internal.network.request.Request;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DomainInformation;
import com.lannebex.drmagent.HTTPConnectionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The agent's shared state and small helpers. */
public final class AesCtrUtil {
    public static boolean offlineMode;
    public static boolean cacheEnabled;
    public static boolean downloadDisabled;
    public static PlayerType playerType = PlayerType.NEXPLAYER;
    public static NetworkSettings networkSettings = new NetworkSettings();
    public static DRMAgentConfiguration config;
    public static HTTPConnectionHelper proxyHelper;
    public static Proxy proxy;
    public static NetworkSettings.ProxyConfig proxyConfig;
    public static String deviceIdentifier;
    public static DomainInformation domainInfo = new DomainInformation();
    /** Rewrites and watches the agent's HTTP requests; none is set. */
    public static HttpInterceptor httpInterceptor;
    public static final ConnectionFactory connectionFactory = new ConnectionFactory();

    public interface HttpInterceptor {
        URL rewriteURL(HTTPConnectionHelper.RequestType type, URL url);

        void addHeaders(HTTPConnectionHelper.RequestType type, URL url, Map<String, List<String>> headers);

        void setupClient(HttpURLConnection connection, URL url);

        void processHeaders(HTTPConnectionHelper.RequestType type, URL url, Map<String, List<String>> headers);
    }

    /** Opens the agent's HTTP connections, with the request's headers, proxy and the agent's timeouts. */
    public static final class ConnectionFactory {
        public HttpURLConnection open(HttpMethod method, Request request) throws IOException {
            final HttpURLConnection connection = (HttpURLConnection) (request.proxy != null
                    ? request.url.openConnection(request.proxy) : request.url.openConnection());
            connection.setRequestMethod(method.name());
            connection.setDoOutput(method == HttpMethod.POST);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(networkSettings.connectTimeout * 1000);
            connection.setReadTimeout(networkSettings.dataTimeout * 1000);
            if (request.requestHeaders != null) {
                for (Map.Entry<String, List<String>> header : request.requestHeaders.entrySet()) {
                    for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
                }
            }
            return connection;
        }
    }

    public static <T> T checkNotNull(String name, T value) {
        if (value == null) throw new DRMAgentException(name + " must not be null", DRMError.INVALID_PARAMETER);
        return value;
    }

    public static <T> T validateNotNull(String name, T value) {
        return checkNotNull(name, value);
    }

    public static PlayerType getPlayerType() {
        return playerType;
    }

    public static PlayerType currentPlayerType() {
        return playerType;
    }

    public static boolean isHttpUri(URI uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || isHttpsUri(uri);
    }

    public static boolean isHttpsUri(URI uri) {
        return "https".equalsIgnoreCase(uri.getScheme());
    }

    /** As its callers read it: a URI on a server (download-and-play needs one; a fetch error on one is an HTTP error). */
    public static boolean isLocalUri(URI uri) {
        return isHttpUri(uri);
    }

    public static String getStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getLibraryPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    public static int getPlatformVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    public static String getDeviceIdentifier(Context context) {
        return deviceIdentifier;
    }

    /** The configuration's device properties named "http.header.NAME" become additional headers. */
    public static Map<String, String> getAdditionalHeaders() {
        final Map<String, String> headers = new HashMap<>();
        if (config != null && config.getDeviceProperties() != null) {
            for (Map.Entry<String, ?> property : config.getDeviceProperties().entrySet()) {
                if (property.getKey().startsWith("http.header.") && property.getValue() != null) {
                    headers.put(property.getKey().substring(12), property.getValue().toString());
                }
            }
        }
        return headers;
    }

    /** The native layer's header block ("Name: value" lines) as name-value pairs. */
    public static List<String[]> getCustomHeaders(String headers) {
        final List<String[]> list = new ArrayList<>();
        if (headers != null) {
            for (String line : headers.split("\r?\n")) {
                final int colon = line.indexOf(':');
                if (colon > 0) list.add(new String[]{line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
            }
        }
        return list;
    }

    public static void applyDeviceProperties(Map<String, Object> properties) {
    }

    public static void clearSecureStorage(Context context) {
        context.getSharedPreferences("drmagent", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void clearState(Context context) {
        clearSecureStorage(context);
    }

    public static void closeConnection(HttpURLConnection connection, InputStream in) {
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        if (connection != null) connection.disconnect();
    }

    public static String formatBytes(long bytes) {
        return bytes + " B";
    }

    public static byte[] toBytes(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }

    public static long toLong(byte[] bytes) {
        return ByteBuffer.wrap(bytes, 0, 8).getLong();
    }

    public static String toHex(byte[] bytes) {
        final StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    public static String toText(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void logNative(int level, String tag, String message) {
        Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, message);
    }
}
