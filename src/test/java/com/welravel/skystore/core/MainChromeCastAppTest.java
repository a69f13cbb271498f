package com.welravel.skystore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.google.android.gms.cast.Cast;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.presentation.LocalApp;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's cast set-up as the startup runs it when the boot's feature set lists Chromecast
 * (MainChromeCastApp.init). This device has no usable Play services, so the cast framework's
 * context is never made: casting stays off. The receiver's messages on the app's namespace reach
 * the app's callback as a cast session hands them over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class MainChromeCastAppTest {
    private static final String NAMESPACE = "urn:x-cast:com.sky.store.chromecast";

    private LocalApp app;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
        MainChromeCastApp.getInstance().init(MainAppModule.mainApp());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void withoutUsablePlayServicesCastingStaysOffAndTheBrowseScreenHasNoCastButton() {
        assertFalse(MainChromeCastApp.isEnabled());
        assertFalse(MainChromeCastApp.isConnected().isPresent());

        final BrowseActivity browse = app.open(BrowseActivity.class, NavigationController.getBrowseIntent(app.application, ContentType.Home));
        final Menu menu = shadowOf(browse).getOptionsMenu();
        assertNull(menu == null ? null : menu.findItem(R.id.media_route_menu_item));
    }

    @Test
    public void theReceiversMessagesKeepItsDeviceIdAndShowItsFatalErrors() throws Exception {
        final Cast.MessageReceivedCallback receiver = receiverCallback();

        receiver.onMessageReceived(null, NAMESPACE, "{\"type\":\"individualize\",\"deviceId\":\"cc-1\"}");
        assertEquals("cc-1", MainChromeCastApp.getInstance().getReceiverDeviceId());
        // an answer without an id leaves the kept one
        receiver.onMessageReceived(null, NAMESPACE, "{\"type\":\"INDIVIDUALIZE\"}");
        assertEquals("cc-1", MainChromeCastApp.getInstance().getReceiverDeviceId());

        // a playback error the receiver got over is not shown; a fatal one is
        receiver.onMessageReceived(null, NAMESPACE, "{\"type\":\"PLAYBACK_ERROR\",\"isFatal\":false}");
        assertNull(shadowOf(app.application).getNextStartedActivity());
        receiver.onMessageReceived(null, NAMESPACE, "{\"type\":\"PLAYBACK_ERROR\",\"isFatal\":true}");
        assertDialog(R.string.chromecast_playback_error_message);

        // the receiver refused to play because of the concurrency limit
        receiver.onMessageReceived(null, NAMESPACE, "{\"type\":\"PLAYBACK_CC_DENIED\"}");
        assertDialog(R.string.concurrencyLimitReachedRental);
    }

    private void assertDialog(int body) {
        final Intent dialog = shadowOf(app.application).getNextStartedActivity();
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.application.getString(body), dialog.getStringExtra("dialogBody"));
    }

    /** The callback that MainChromeCastApp registers on a cast session for the app's namespace. */
    private static Cast.MessageReceivedCallback receiverCallback() throws Exception {
        final Field field = MainChromeCastApp.class.getDeclaredField("chromecastReceiverController");
        field.setAccessible(true);
        return (Cast.MessageReceivedCallback) field.get(MainChromeCastApp.getInstance());
    }
}
