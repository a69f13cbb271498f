// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public interface MediaManifest {

    /** No caller in the tree invokes or implements a method of it; it is only passed on. */
    interface MediaManifestUpdateListener {
    }
}
