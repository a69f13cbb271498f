/*
 * Opens a movie's details page on the local server, waits until its HD compatibility text is
 * spanned, calls its first link's click, then polls the activity's fragments for the dialog and,
 * when offline, for the error fragment. The tap helper runs a caller's Runnable between the page's
 * load and the click, so one test can stop the server after the details have arrived and only the
 * dialog's own request fails. That test then restarts the server on the same port and taps the
 * error's last button, expecting the dialog's text to arrive.
 */
package com.welravel.skystore.core.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsSingletaskActivity;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.LocalApp;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubs.server.StoreServer;

/**
 * The compatible devices dialog as a movie's details page opens it (the HD compatibility text's
 * link): it shows the server's text on the devices that play HD. When the server can't be
 * reached, the error pops up as an AlertDialogFragment, whose retry asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class CompatibleDevicesDialogFragmentTest {
    /**
     * Made anew before each test and closed after it.
     */
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /** The details page of a movie, with its HD compatibility link tapped. */
    private ProgrammeDetailsActivity compatibleDevicesTapped(Runnable beforeTheTap) {
        ProgrammeDetailsActivity pdp = app.open(ProgrammeDetailsSingletaskActivity.class, NavigationController.getProgrammeDetailsIntent(
                MainAppModule.mainAppContext(), app.base() + "/api/assets/m-1002", null, null, null, null,
                ActionBarState.PDP, AssetType.Programme, CatalogSectionType.Movies));
        // The lambda returns null while the view is missing or its text is still plain, and await
        // hands back the view once it holds spanned text, so the cast to Spanned below holds.
        TextView hd = LocalApp.await(() -> {
            TextView view = pdp.findViewById(R.id.single_hd_compatibility_container);
            return view != null && view.getText() instanceof Spanned ? view : null;
        }, "the HD compatibility text");
        // Runs after the page's content is loaded but before the tap; the offline test stops the
        // server here.
        beforeTheTap.run();
        ClickableSpan[] links = ((Spanned) hd.getText()).getSpans(0, hd.getText().length(), ClickableSpan.class);
        // Calls the first clickable span directly rather than touching its position on screen; a
        // text without spans would throw here and fail the test.
        links[0].onClick(hd);
        return pdp;
    }

    /**
     * Searches only the activity's own fragment manager, not child managers, and skips fragments
     * whose view isn't created yet, so callers can use getView() on the result.
     */
    private static <T extends Fragment> T shown(ProgrammeDetailsActivity pdp, Class<T> type) {
        return LocalApp.await(() -> {
            for (Fragment fragment : pdp.getFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
            }
            return null;
        }, type.getSimpleName());
    }

    @Test
    public void theDialogShowsTheServersListOfDevices() {
        ProgrammeDetailsActivity pdp = compatibleDevicesTapped(() -> { });
        CompatibleDevicesDialogFragment dialog = shown(pdp, CompatibleDevicesDialogFragment.class);
        TextView text = dialog.getView().findViewById(R.id.txt_compatible_devices);
        LocalApp.await(() -> text.getText().toString().contains("HD plays on phones and tablets"), "the devices text");
        // Once the text has arrived, the list's container shows and the progress bar is gone.
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.compatible_devices_container).getVisibility());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.progressbar_compatible_devices).getVisibility());
    }

    @Test
    public void withoutTheServerTheErrorPopsUpAndItsRetryFetchesTheListOnceTheServerIsBack() throws Exception {
        // Kept before the stop so the restarted server listens where the app's URLs already point.
        int port = app.server.port();
        ProgrammeDetailsActivity offline = compatibleDevicesTapped(app.server::stop);
        CompatibleDevicesDialogFragment dialog = shown(offline, CompatibleDevicesDialogFragment.class);
        AlertDialogFragment error = shown(offline, AlertDialogFragment.class);
        List<String> texts = texts(error.getView());
        // The gathered texts serve as the failure message, showing what the error held if the
        // expected string is missing.
        assertTrue(texts.toString(), texts.contains(offline.getString(R.string.errorCannotConnectToSkystore)));

        StoreServer back = StoreServer.start(StoreServer.findRoot(), port);
        try {
            ViewGroup buttons = error.getView().findViewById(R.id.button_holder_alert);
            // The last child of the alert's button holder is taken as the retry button.
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
            TextView text = dialog.getView().findViewById(R.id.txt_compatible_devices);
            LocalApp.await(() -> text.getText().toString().contains("HD plays on phones and tablets"), "the devices text");
        } finally {
            // The restarted server belongs to this test, so it is stopped whether or not the await
            // succeeds.
            back.stop();
        }
    }

    /**
     * Collects depth first: a TextView with non-empty text adds it, a ViewGroup adds its
     * children's texts in child order, and any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
