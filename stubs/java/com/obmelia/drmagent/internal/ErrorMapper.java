// Stand-in for the DRM agent's native error mapper (com.obmelia.drmagent.internal), written from its callers: the native
// codes named in the tree map to their DRMError (0 success, -1 and -15 failures, -13 content without DRM header,
// -44 network, -49 HTTP, -52 offline mode); any other code is a general DRM error.
package com.obmelia.drmagent.internal;

import com.lannebex.drmagent.DRMError;

final class ErrorMapper {

    private ErrorMapper() {
    }

    static DRMError toDRMError(final int nativeError) {
        switch (nativeError) {
            case 0:
                return DRMError.SUCCESS;
            case -13:
                return DRMError.DRM_INVALID_HEADER;
            case -44:
                return DRMError.IO_NETWORK_ERROR;
            case -49:
                return DRMError.IO_HTTP_ERROR;
            case -52:
                return DRMError.IO_HTTP_OFFLINE_MODE_ERROR;
            default:
                return DRMError.GENERAL_DRM_ERROR;
        }
    }

    static DRMError map(final int nativeError) {
        return toDRMError(nativeError);
    }

    static DRMError fromNative(final int nativeError) {
        return toDRMError(nativeError);
    }
}
