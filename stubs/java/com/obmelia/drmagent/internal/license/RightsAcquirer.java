// Stand-in for the DRM agent library's RightsAcquirer, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal.license;

import android.util.Pair;

import com.obmelia.drmagent.internal.DRMContentImpl;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.entitlements.EntitlementRequest;
import com.lannebex.drmagent.entitlements.EntitlementResponse;
import com.lannebex.drmagent.entitlements.PlayReadyEntitlementDelegate;
import com.lannebex.drmagent.entitlements.WidevineEntitlementDelegate;

/**
 * Acquires a content's licence: the content's challenge goes to its licence URL through the entitlement
 * delegate, and a licence that the server grants is handed to the native layer, which keeps the rights.
 */
public final class RightsAcquirer {
    public static DRMError acquire(DRMContentImpl content, EntitlementDelegate delegate, DRMContent.AcquireRightsContext context) {
        if (!(delegate instanceof PlayReadyEntitlementDelegate)) return DRMError.VALIDATION_ENTITLEMENT_DELEGATE_MISSING;
        return acquireRights(content, (PlayReadyEntitlementDelegate) delegate, context);
    }

    public static DRMError acquireRights(DRMContentImpl content, PlayReadyEntitlementDelegate delegate, DRMContent.AcquireRightsContext context) {
        final String url = content.getLicenseAcquisitionURL();
        final EntitlementResponse response = new EntitlementResponse();
        final DRMError error = delegate.acquireLicense(content, new EntitlementRequest(url, content.retrieveChallenge(url)), response);
        if (error != DRMError.SUCCESS) return error;
        return nativeProcessLicenseResponse(content.getFirstNativeHandle(), response.getEntitlementResponseData()) == 0 ? DRMError.SUCCESS : DRMError.NO_RIGHTS;
    }

    public static Pair<DRMError, EntitlementResponse> acquireWidevineEntitlement(DRMContentImpl content, WidevineEntitlementDelegate delegate, byte[] challenge, String url) {
        throw new DRMAgentException("Widevine entitlements are not supported", DRMError.NOT_SUPPORTED);
    }

    private static native int nativeProcessLicenseResponse(long headerHandle, byte[] response);
}
