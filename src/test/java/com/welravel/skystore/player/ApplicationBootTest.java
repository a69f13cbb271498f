/*
 * Boots the application under Robolectric and checks that the application module holds the booted
 * instance and can read a string resource through its resources.
 */
package com.welravel.skystore.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import com.welravel.skystore.app.MobileMainApp;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.app.R;
import com.welravel.skystore.player.module.ApplicationModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Boots the app's Application under Robolectric, with the resources that aapt made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class) // the manifest's MobileMainApp, booted as in a new process
public class ApplicationBootTest {

    @Test
    public void bootRegistersTheApplicationAndItsResources() {
        Application app = RuntimeEnvironment.getApplication();
        // The configured application class must extend MobileMainApp directly, because
        // getSuperclass looks up exactly one level.
        assertEquals(MobileMainApp.class, app.getClass().getSuperclass());
        // assertSame requires the module to return this very instance, not just an equal object.
        assertSame(app, ApplicationModule.application());
        assertEquals("Sky Store", ApplicationModule.resources().getString(R.string.app_name));
    }
}
