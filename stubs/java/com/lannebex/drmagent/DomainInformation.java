// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

/** Callers only pass instances around (lists and arrays); no member is read. */
public class DomainInformation {
}
