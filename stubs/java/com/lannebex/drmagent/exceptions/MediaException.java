// Stand-in for the DRM agent library's class, written from its callers in this tree: a failure of the media being
// fetched or played (the app maps it to a not-found error).
package com.lannebex.drmagent.exceptions;

import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

public class MediaException extends DRMAgentException {
    public MediaException(final String message, final DRMError drmError) {
        super(message, drmError);
    }
}
