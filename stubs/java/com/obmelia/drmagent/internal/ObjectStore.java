// Stand-in for the DRM agent library's ObjectStore, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

import java.util.Map;

public interface ObjectStore<K, V> extends Map<K, V> {
}
