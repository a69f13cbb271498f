// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.async;

import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMContent;

public interface DRMCacheInfoRetrievingListener {
    void onDRMCacheInfoRetrieved(DRMContent drmContent, DRMCacheInfo drmCacheInfo);

    void onError(DRMContent drmContent, Exception error);
}
