package com.welravel.skystore.core.phenix.cast.mediarouterdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteControllerDialog;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cast button's controller dialog, as the app's dialog factory hands it to the button: the
 * library's dialog, restyled on its views (white title, gray subtitle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class CustomMediaRouteControllerDialogFragmentTest {

    @Test
    public void theCastButtonsControllerDialogIsTheAppsStyledDialog() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        // the platform media router's process state, which the library's router goes on using
        activity.getSystemService(Context.MEDIA_ROUTER_SERVICE);

        final MediaRouteControllerDialog dialog = new CustomMediaRouteDialogFactory()
                .onCreateControllerDialogFragment().onCreateControllerDialog(activity, null);
        dialog.show();

        assertTrue(dialog instanceof CustomMediaRouteControllerDialog);
        final TextView title = dialog.findViewById(R.id.mr_control_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        final TextView subtitle = dialog.findViewById(R.id.mr_control_subtitle);
        assertEquals(Color.GRAY, subtitle.getCurrentTextColor());
    }
}
