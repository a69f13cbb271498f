// Stand-in for the DRM agent library's MP4Manifest, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.nativeplayer.mp4;

import com.obmelia.drmagent.internal.DRMHeaderInfo;

import java.util.List;

public final class MP4Manifest {
    private final List<DRMHeaderInfo> headers;
    private final String clientManifest;

    public MP4Manifest(List<DRMHeaderInfo> headers, String clientManifest) {
        this.headers = headers;
        this.clientManifest = clientManifest;
    }

    public boolean isProtected() {
        return !headers.isEmpty();
    }

    public List<DRMHeaderInfo> getDRMHeaderInfos() {
        return headers;
    }

    public String getClientManifest() {
        return clientManifest;
    }
}
