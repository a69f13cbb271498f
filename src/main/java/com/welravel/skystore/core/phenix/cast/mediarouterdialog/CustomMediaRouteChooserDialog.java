package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteChooserDialog;

import com.welravel.skystore.core.R;

/**
 * Chooser dialog restyled after the library has built its views, as
 * {@link CustomMediaRouteControllerDialog} is for the controller: the rounded popup background and
 * a white title.
 */
public class CustomMediaRouteChooserDialog extends MediaRouteChooserDialog {

    public CustomMediaRouteChooserDialog(Context context) {
        super(context, R.style.MediaRouteControlDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title lookup needs the views created by the superclass onCreate.
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.blue_rounded_background_popup));
        }

        final TextView title = findViewById(R.id.mr_chooser_title);
        if (title != null) {
            title.setTextColor(Color.WHITE);
        }
    }
}
