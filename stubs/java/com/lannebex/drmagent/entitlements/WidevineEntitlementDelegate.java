// Stand-in for the DRM agent library's WidevineEntitlementDelegate, which the tree lacks; written from its callers.
package com.lannebex.drmagent.entitlements;

public interface WidevineEntitlementDelegate extends EntitlementDelegate {
}
