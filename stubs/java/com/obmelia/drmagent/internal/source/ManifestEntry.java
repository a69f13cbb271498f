// Stand-in for the DRM agent library's ManifestEntry, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.source;

import java.util.HashMap;
import java.util.Map;

/** One segment of a playlist: its URI and the tags the parser put on it. */
public final class ManifestEntry {
    private final String uri;
    private final Map<String, Object> tags = new HashMap<>();

    public ManifestEntry(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public Object get(String tag) {
        return tags.get(tag);
    }

    public void put(String tag, Object value) {
        tags.put(tag, value);
    }
}
