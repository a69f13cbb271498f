// Stand-in for the DRM agent library's interface, written from its callers in this tree: the app's side of PlayReady
// licence and domain exchanges with its licence server.
package com.lannebex.drmagent.entitlements;

import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;

public interface PlayReadyEntitlementDelegate extends EntitlementDelegate {
    DRMError acquireLicense(DRMContent content, EntitlementRequest request, EntitlementResponse response);

    DRMError acknowledgeLicense(DRMContent content, EntitlementRequest request, EntitlementResponse response);

    DRMError joinDomain(EntitlementRequest request, EntitlementResponse response);

    DRMError leaveDomain(EntitlementRequest request, EntitlementResponse response);

    void cancelEntitlementRequest();
}
