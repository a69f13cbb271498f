/*
 * Supplies the restyled controller dialog in place of the default one whenever the fragment builds
 * its dialog.
 */
package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

public class CustomMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // savedInstanceState is not used; a new dialog is built from the context each time.
        return new CustomMediaRouteControllerDialog(context);
    }
}
