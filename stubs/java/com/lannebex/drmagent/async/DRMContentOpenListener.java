// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.async;

import com.lannebex.drmagent.DRMContent;

import java.net.URI;

public interface DRMContentOpenListener {
    void onDRMContentOpened(DRMContent drmContent, URI uri);

    void onError(DRMContent drmContent, Exception error);
}
