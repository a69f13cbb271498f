// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.async;

import com.lannebex.drmagent.DRMContent;

public interface DRMContentInitializationListener {
    void onDRMContentInstanceCreated(DRMContent drmContent);

    void onError(Exception exception);
}
