// Stand-in for the DRM agent library's class, written from its callers in this tree.
package com.lannebex.drmagent;

public interface HTTPConnectionHelper {

    enum RequestType {
        UNKNOWN,
        CLOCK_SYNCH,
        PLAYREADY_LICENSE_ACQUISITION,
        PLAYREADY_LICENSE_ACKNOWLEDGEMENT,
        PLAYREADY_JOIN_DOMAIN,
        PLAYREADY_LEAVE_DOMAIN,
        PLAYREADY_REVOCATION_LIST_RETRIEVAL,
        WIDEVINE_LICENSE_REMOVAL;

        /** Maps an ordinal to its constant; out-of-range values give UNKNOWN. */
        public static RequestType getRequestTypeByInteger(final int value) {
            final RequestType[] values = values();
            return value >= 0 && value < values.length ? values[value] : UNKNOWN;
        }
    }
}
