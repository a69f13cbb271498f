// Stand-in for the DRM agent library's DRMPermission, which the tree lacks; written from its callers.
package com.lannebex.drmagent;

public enum DRMPermission {
    PLAY
}
