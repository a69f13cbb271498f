package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

/**
 * Used this class in order to be able to inject a Custom version of {@link MediaRouteChooserDialog}
 */

public class CustomMediaRouteChooserDialogFragment extends MediaRouteChooserDialogFragment {

    /**
     * Returns the custom chooser dialog instead of the library's default, so any route picker
     * opened through this fragment uses the custom version.
     */
    @Override
    public MediaRouteChooserDialog onCreateChooserDialog(Context context, Bundle savedInstanceState) {
        final MediaRouteChooserDialog mediaRouteChooserDialog = new CustomMediaRouteChooserDialog(context);

        return mediaRouteChooserDialog;
    }
}
