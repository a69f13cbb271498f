// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent.entitlements;

/** Callers only pass it on; the methods belong to its sub-interfaces. */
public interface EntitlementDelegate {
}
