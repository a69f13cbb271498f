package com.welravel.skystore.presentation.view.widget;

import static org.junit.Assert.assertEquals;

import com.welravel.skystore.app.RebootableMobileMainApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A packshot as the grids' adapters use it: made once and initialised on each bind, it holds one
 * copy of its picture, label and sticker container, the one it updates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class PackShotTest {

    @Test
    public void aPackshotBoundAgainKeepsOneCopyOfItsViews() {
        PackShot packShot = new PackShot(RuntimeEnvironment.getApplication());
        packShot.initialize();
        packShot.initialize();
        assertEquals(1, packShot.getChildCount());

        assertEquals(1, new MyLibraryPackShot(RuntimeEnvironment.getApplication()).getChildCount());
    }
}
