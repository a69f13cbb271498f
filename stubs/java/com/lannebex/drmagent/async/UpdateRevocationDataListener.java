// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.async;

import com.lannebex.drmagent.DRMAgentException;

public interface UpdateRevocationDataListener {
    void onRevocationDataUpdated();

    void onError(DRMAgentException drmAgentException);
}
