// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

/** A PlayReady domain; the agent names its joins by its friendly name. */
public class DomainInformation {
    private String mJoinDomainFriendlyName;

    public String getJoinDomainFriendlyName() {
        return mJoinDomainFriendlyName;
    }
}
