// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public enum HDMIControl {
    ALLOW
}
