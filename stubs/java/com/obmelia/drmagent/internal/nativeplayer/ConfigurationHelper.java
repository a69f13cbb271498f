// Stand-in for the DRM agent library's ConfigurationHelper, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer;

import com.obmelia.drmagent.internal.AesCtrUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The agent's settings: device properties of the configuration under these keys, else their defaults. */
public final class ConfigurationHelper {
    public static final class GeneralKeys {
        public static final String CACHE_ENABLED = "general.cache.enabled";
        public static final String HEARTBEAT_INTERVAL = "general.heartbeat.interval";
        public static final String LOG_CLASS_METHOD_NAMES = "general.log.class-method-names";

        public static final class CacheKeys {
            public static final String CACHE_FLAG = "general.cache.flag";
        }

        public static final class ContentKeys {
            public static final String INCLUDE_NON_PLAYREADY_HEADERS = "general.content.include-non-playready-headers";
            public static final String RELEASE_NATIVE_CONTENT = "general.content.release-native-content";
        }

        public static final class PoolKeys {
            public static final String BYTE_BUFFER_POOL_CAPACITY = "general.pool.byte-buffer-capacity";
            public static final String BYTE_ARRAY_POOL_CAPACITY = "general.pool.byte-array-capacity";
        }

        public static final class ProxyKeys {
            public static final String HOST = "general.proxy.host";
            public static final String PORT = "general.proxy.port";
        }
    }

    public static final class LoggingKeys {
        public static final String LEVEL = "logging.level";

        public static final class ManifestKeys {
            public static final String DUMP = "logging.manifest.dump";
        }
    }

    public static final class Mp4Keys {
        public static final String MODE = "mp4.mode";
        public static final String FLAG = "mp4.flag";
    }

    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put(GeneralKeys.CACHE_ENABLED, false);
        DEFAULTS.put(GeneralKeys.HEARTBEAT_INTERVAL, 0);
        DEFAULTS.put(GeneralKeys.LOG_CLASS_METHOD_NAMES, false);
        DEFAULTS.put(GeneralKeys.CacheKeys.CACHE_FLAG, false);
        DEFAULTS.put(GeneralKeys.ContentKeys.INCLUDE_NON_PLAYREADY_HEADERS, false);
        DEFAULTS.put(GeneralKeys.ContentKeys.RELEASE_NATIVE_CONTENT, true);
        DEFAULTS.put(GeneralKeys.PoolKeys.BYTE_BUFFER_POOL_CAPACITY, 1024000);
        DEFAULTS.put(GeneralKeys.PoolKeys.BYTE_ARRAY_POOL_CAPACITY, 1024000);
        DEFAULTS.put(LoggingKeys.LEVEL, 0);
        DEFAULTS.put(LoggingKeys.ManifestKeys.DUMP, false);
        DEFAULTS.put(Mp4Keys.MODE, 0);
        DEFAULTS.put(Mp4Keys.FLAG, false);
    }

    private static Map<String, ?> properties() {
        final Map<String, ?> properties = AesCtrUtil.config != null ? AesCtrUtil.config.getDeviceProperties() : null;
        return properties != null ? properties : Collections.<String, Object>emptyMap();
    }

    public static boolean isConfigured(String key) {
        return properties().containsKey(key);
    }

    public static Object getValue(String key) {
        return isConfigured(key) ? properties().get(key) : DEFAULTS.get(key);
    }
}
