/*
 * Opens two developer screens on a LocalApp that is created before each test and closed after it,
 * and checks what they show through LocalApp.texts. The info screen is opened with
 * NavigationController's dev info intent and must show three fixed strings, one of which is built
 * from the port of the app's local server. The environment screen is opened with the list
 * EnvironmentHelper reads from the context. Its spinner, first environment, first shop and select
 * button are all checked against that same list.
 */
package com.welravel.skystore.core.phenix.devtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.widget.Spinner;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.envselection.EnvironmentSelectionPageController;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The developer tools, opened as the settings page opens them, on the local server's boot. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class DevToolsPageControllerTest {
    /**
     * Replaced in start and closed in stop, so each test gets its own app and server.
     */
    private LocalApp app;
    /**
     * Taken once when the test instance is built; it is used both to build intents and to read the
     * environment list.
     */
    private final Context context = MainAppModule.mainAppContext();

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void devInfoShowsTheAppAndTheServerItBootedFrom() {
        // LocalApp.open starts the controller class from the intent and hands back the running
        // screen.
        DevToolsPageController screen = app.open(DevToolsPageController.class, NavigationController.getDevInfoIntent(context));

        List<String> texts = LocalApp.texts(screen);
        // Each failure message prints the whole text list, so a miss shows what the screen showed
        // instead.
        assertTrue(texts.toString(), texts.contains("6.19.3"));
        // The expected address follows whatever port the local server was bound to, not a fixed
        // one.
        assertTrue(texts.toString(), texts.contains("http://127.0.0.1:" + app.server.port() + "/api/navigation"));
        assertTrue(texts.toString(), texts.contains("local.user"));
    }

    @Test
    public void theEnvironmentListShowsTheConfiguredEnvironments() {
        // Selecting one stores it and restarts the process (System.exit), so the test stops at the list.
        ArrayList<Environment> environments = EnvironmentHelper.getEnvironmentsList(context);
        EnvironmentSelectionPageController screen = app.open(EnvironmentSelectionPageController.class,
                NavigationController.getEnvironmentSelectionIntent(context, environments));

        Spinner list = screen.findViewById(R.id.environments_spinner);
        // The spinner has one entry per configured environment. The get(0) calls below expect the
        // list and the first environment's shops to be non-empty; on an empty list they throw and
        // fail the test.
        assertEquals(environments.size(), list.getAdapter().getCount());
        assertTrue(LocalApp.texts(screen).toString(), LocalApp.texts(screen).contains(environments.get(0).getName()));
        // beside it, the chosen environment's first shop by its name
        assertTrue(LocalApp.texts(screen).toString(), LocalApp.texts(screen).contains(environments.get(0).getShops().get(0).getName()));
        // and the button that selects them, with its word
        TextView select = screen.findViewById(R.id.btn_environment_select);
        // getGlobalVisibleRect returns true only when part of the view is visible on screen, so
        // the button must be laid out visibly, not merely present.
        assertTrue(select.getGlobalVisibleRect(new Rect()));
        assertEquals(screen.getString(R.string.environmentSelectButton), select.getText().toString());
    }
}
