// Stand-in for the DRM agent library's GenerateLeaveDomainChallengeResponse, which the tree lacks; written from its callers.
package com.obmelia.drmagent.internal;

public final class GenerateLeaveDomainChallengeResponse {
    public byte[] mChallenge;
}
