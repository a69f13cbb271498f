// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

/** No caller in the tree invokes or implements a method of it; it is only passed on. */
public interface DRMLogCallback {
}
