// Stand-in for the DRM agent library's NativeInstallLicenseResponseHolder, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

/** Filled in by the native install. */
public final class NativeInstallLicenseResponseHolder {
    public byte[] responseData;
    public String responseType;
}
