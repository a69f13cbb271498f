package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteChooserDialog;

import com.welravel.skystore.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cast button's route chooser: the fragment opens the app's chooser, restyled on the
 * library's views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomMediaRouteChooserDialogFragmentTest {

    @Test
    public void theRouteChooserOpensTheAppsStyledChooser() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);

        final MediaRouteChooserDialog dialog =
                new CustomMediaRouteChooserDialogFragment().onCreateChooserDialog(activity, null);
        dialog.show();

        assertTrue(dialog instanceof CustomMediaRouteChooserDialog);
        final TextView title = dialog.findViewById(R.id.mr_chooser_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
    }
}
