/*
 * Restyles the media-route controller dialog after the base class has built its views. It puts a
 * rounded background on the dialog area and tints the volume button white. It also colours every
 * text, button and image button beneath the dialog area white, except the subtitle, which is gray.
 */
package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.ViewUtils;

public class CustomMediaRouteControllerDialog extends MediaRouteControllerDialog {


    public CustomMediaRouteControllerDialog(Context context) {
        // The dialog style is fixed here, so callers only supply the context.
        super(context, R.style.MediaRouteControlDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it creates the views that the lookups below
        // search for.
        super.onCreate(savedInstanceState);

        LinearLayout dialogArea = findViewById(R.id.mr_dialog_area);
        // Each lookup is null-checked so that a layout without that id is skipped rather than
        // crashing.
        if (dialogArea != null) {

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.blue_rounded_background_popup);
            dialogArea.setBackground(drawable);
        }

        LinearLayout volumeControl = findViewById(R.id.mr_volume_control);
        if (volumeControl != null) {
            // Only the first child of the volume row is tinted, and only when it is an image view.
            final View volumeButton = volumeControl.getChildAt(0);
            if (volumeButton instanceof AppCompatImageView) {
                final AppCompatImageView volumeButtonImage = (AppCompatImageView) volumeButton;
                volumeButtonImage.setColorFilter(Color.WHITE);
            }

        }

        // Walks the views under the dialog area and recolours each one by its type. The subtitle
        // stays gray so it stands apart from the white title text.
        ViewUtils.drillDownViewIterator(dialogArea, rootView -> {
            if (rootView instanceof AppCompatTextView) {
                AppCompatTextView customTextView = (AppCompatTextView) rootView;
                if (R.id.mr_control_subtitle == customTextView.getId()){
                    customTextView.setTextColor(Color.GRAY);
                }else{
                    customTextView.setTextColor(Color.WHITE);
                }
            } else if (rootView instanceof AppCompatButton) {
                AppCompatButton customTextView = (AppCompatButton) rootView;
                customTextView.setTextColor(Color.WHITE);

            } else if (rootView instanceof AppCompatImageButton) {
                AppCompatImageButton customImageButton = (AppCompatImageButton) rootView;
                customImageButton.setColorFilter(Color.WHITE);
            }
        });

    }


}
