// Stand-in for the DRM agent library's GenerateJoinDomainChallengeResponse, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

public final class GenerateJoinDomainChallengeResponse {
    public byte[] mChallenge;
    public String mDomainControllerURL;
}
