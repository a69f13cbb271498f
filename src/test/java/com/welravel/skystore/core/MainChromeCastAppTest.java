package com.welravel.skystore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.cast.Cast;
import com.welravel.skystore.app.RebootableMobileMainApp;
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
 * (MainChromeCastApp.init), with Play services and its Cast module (stubs/java/castdevice): casting
 * is on. The receiver's messages on the app's namespace reach the app's callback as a cast session
 * hands them over.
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
    public void tearDown() throws Exception {
        app.close();
        // the process-wide cast set-up made here is not left to the test classes after this one
        final Field instance = MainChromeCastApp.class.getDeclaredField("mainChromeCastApp");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void withPlayServicesCastingIsOnAndNotConnectedBeforeADeviceIsChosen() {
        assertTrue(MainChromeCastApp.isEnabled());
        assertFalse(MainChromeCastApp.isConnected().get());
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
