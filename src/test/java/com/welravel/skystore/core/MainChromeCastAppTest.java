package com.welravel.skystore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.phenix.cast.mediarouterdialog.CustomMediaRouteControllerDialogFragment;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.presentation.LocalApp;

import castdevice.CastDevices;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's casting from its start: the boot's feature set lists Chromecast, so the startup sets
 * casting up (MainChromeCastApp.init) with Play services and the Cast device on the network (their
 * stand-in, stubs/java/castdevice). Browse's cast button shows the device, choosing it connects, and
 * the device's receiver talks to the app on the app's namespace.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class MainChromeCastAppTest {
    private static final String NAMESPACE = "urn:x-cast:com.sky.store.chromecast";

    private LocalApp app;

    @Before
    public void setUp() throws Exception {
        app = new LocalApp();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theStartSetsCastingUpAndBrowseShowsTheCastButtonOnceTheDeviceIsFound() {
        final BrowseActivity browse = app.start();

        assertTrue(MainChromeCastApp.isEnabled());
        assertTrue(LocalApp.castButton(browse).isShown());
        assertFalse(MainChromeCastApp.isConnected().get());
    }

    @Test
    public void choosingTheDeviceInTheRouteChooserConnectsAndKeepsItsId() {
        final String device = LocalApp.castTo(app.start());

        final CastSession session = session();
        assertEquals(device, session.getCastDevice().getFriendlyName());
        // the receiver answered the app's individualize message with its id
        assertEquals(session.getCastDevice().getDeviceId(), MainChromeCastApp.getInstance().getReceiverDeviceId());
        assertTrue(MainChromeCastApp.isConnected().get());
    }

    @Test
    public void stopCastingInTheCastButtonsDialogEndsTheSessionAndForgetsTheDeviceId() {
        final BrowseActivity browse = app.start();
        LocalApp.castTo(browse);

        LocalApp.tap(browse, LocalApp.castButton(browse), "the cast button");
        final CustomMediaRouteControllerDialogFragment dialog = LocalApp.await(() -> (CustomMediaRouteControllerDialogFragment) browse.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof CustomMediaRouteControllerDialogFragment).findFirst().orElse(null), "the cast button's dialog");
        LocalApp.tap(browse, dialog.getDialog().findViewById(android.R.id.button1), "Stop casting");
        LocalApp.settle();

        assertNull(session());
        assertNull(MainChromeCastApp.getInstance().getReceiverDeviceId());
        assertFalse(MainChromeCastApp.isConnected().get());
    }

    @Test
    public void theReceiversFatalPlaybackErrorsAndConcurrencyRefusalShowTheirDialogs() {
        LocalApp.castTo(app.start());
        shadowOf(app.application).clearNextStartedActivities();

        // a playback error the receiver got over is not shown; a fatal one is
        CastDevices.send(NAMESPACE, "{\"type\":\"PLAYBACK_ERROR\",\"isFatal\":false}");
        assertNull(shadowOf(app.application).getNextStartedActivity());
        CastDevices.send(NAMESPACE, "{\"type\":\"PLAYBACK_ERROR\",\"isFatal\":true}");
        assertDialog(R.string.chromecast_playback_error_message);

        // the receiver refused to play because of the concurrency limit
        CastDevices.send(NAMESPACE, "{\"type\":\"PLAYBACK_CC_DENIED\"}");
        assertDialog(R.string.concurrencyLimitReachedRental);
    }

    private void assertDialog(int body) {
        final Intent dialog = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the dialog");
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.application.getString(body), dialog.getStringExtra("dialogBody"));
    }

    private CastSession session() {
        return CastContext.getSharedInstance(app.application).getSessionManager().getCurrentCastSession();
    }
}
