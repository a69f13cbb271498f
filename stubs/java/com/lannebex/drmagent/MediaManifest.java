// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public interface MediaManifest {

    interface MediaManifestUpdateListener {
        void onMediaManifestUpdate(DRMContent content, MediaManifest manifest);
    }
}
