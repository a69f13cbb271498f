/*
 * Supplies the tracker for web view tracking, returning the do-nothing MedialetsTracker.NO_OP when
 * the environment reports debug.
 */
package com.welravel.skystore.core.module.controller.medialets;

import com.welravel.skystore.core.controller.medialets.MedialetsTracker;
import com.welravel.skystore.core.controller.medialets.MedialetsWebViewTracker;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

public class MedialetsTrackerModule {
    public static MedialetsTracker medialetsWebViewTracker() {
        // Each non-debug call builds a new MedialetsWebViewTracker, so a caller that needs one
        // tracker must keep it.
        return EnvironmentHelper.isDebug() ?
                MedialetsTracker.NO_OP :
                new MedialetsWebViewTracker();
    }
}
