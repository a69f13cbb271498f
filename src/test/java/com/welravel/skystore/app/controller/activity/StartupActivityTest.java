/*
 * Opens StartupActivity on a new LocalApp and checks that its logo has a drawable with width and
 * is visibly on screen. It then polls, settling pending work each time, until an activity start is
 * recorded. That start must be BrowseActivity, and the startup activity must be finishing.
 */
package com.welravel.skystore.app.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.ImageView;

import com.welravel.skystore.app.R;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The launcher's StartupActivity boots against the server and, its logo animation done, opens browse and finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class StartupActivityTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void startBootsAndOpensBrowse() {
        StartupActivity startup = app.open(StartupActivity.class, new Intent(app.application, StartupActivity.class));
        // its logo (a picture) is on the screen
        ImageView logo = (ImageView) LocalApp.shown(startup, R.id.img_launch_logo, "the logo");
        // A positive intrinsic width shows an image was loaded, and a visible global rectangle
        // shows the view is laid out on screen.
        assertTrue(logo.getDrawable().getIntrinsicWidth() > 0 && logo.getGlobalVisibleRect(new Rect()));
        Intent next = LocalApp.await(() -> {
            LocalApp.settle();
            // peek leaves the recorded start in place, unlike the get used in the deep-link tests.
            return shadowOf(startup).peekNextStartedActivity();
        }, "the screen after start");

        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, startup.isFinishing());
    }
}
