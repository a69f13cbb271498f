// Stand-in for the DRM agent library's KeyExtensionCollector, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.keyextensions;

import java.util.HashMap;
import java.util.Map;

/** Collects the key extensions that the manifest parser finds, by key id. */
public final class KeyExtensionCollector {
    private final Map<String, KeyExtensionRecord.KeyExtensionData> extensions = new HashMap<>();
    private KeyExtensionManager.EncryptionScheme type = KeyExtensionManager.EncryptionScheme.NONE;

    public void add(String keyId, KeyExtensionRecord.KeyExtensionData data) {
        extensions.put(keyId, data);
        type = data.scheme;
    }

    public boolean hasKeyExtensions() {
        return !extensions.isEmpty();
    }

    public KeyExtensionManager.EncryptionScheme getKeyExtensionType() {
        return type;
    }

    public Map<String, KeyExtensionRecord.KeyExtensionData> getKeyExtensions() {
        return extensions;
    }
}
