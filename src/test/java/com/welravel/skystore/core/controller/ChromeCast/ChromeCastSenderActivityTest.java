package com.welravel.skystore.core.controller.ChromeCast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.phenix.cast.ExpandedControlsActivity;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.presentation.LocalApp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Casting a title from its page: with the Cast device chosen, the details page's Play goes through
 * the casting preparation (the server's video data for the receiver's id) to the sender, which loads
 * the title on the device and opens the expanded controls; the position they hear goes to the
 * playback position updater, and their Stop stops the device and sends it in the stream's last
 * heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ChromeCastSenderActivityTest {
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
    public void playOnAnOwnedTitleWhileCastingPlaysItOnTheDeviceAndStopEndsItWithItsPosition() {
        app.signIn();
        app.start();
        final ProgrammeDetailsActivity page = app.details("m-1001");
        LocalApp.castTo(page);

        LocalApp.tap(page, R.id.cta_play);
        final Intent preparation = shadowOf(page).getNextStartedActivity();
        assertEquals(ConsumePreparationActivity.InitialAction.PlaybackCasting, preparation.getSerializableExtra(ConsumePreparationActivity.PARAM_INITIAL_ACTION));
        final ConsumePreparationActivity preparing = app.open(ConsumePreparationActivity.class, preparation);
        final Intent send = LocalApp.await(() -> shadowOf(preparing).getNextStartedActivity(), "the sender");
        final ChromeCastSenderActivity sender = app.open(ChromeCastSenderActivity.class, send);
        final Intent controls = LocalApp.await(() -> shadowOf(sender).getNextStartedActivity(), "the expanded controls");
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());

        // the device plays the title's file that the server gave for the receiver's id
        final RemoteMediaClient device = CastContext.getSharedInstance(app.application).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertEquals(app.base() + "/media/m-1001-HD.mp4", device.getMediaInfo().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());

        final ExpandedControlsActivity expanded = app.open(ExpandedControlsActivity.class, controls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        final Toolbar bar = expanded.findViewById(R.id.toolbar);
        LocalApp.tap(expanded, close(bar), "Stop");

        LocalApp.await(() -> app.server.heartbeats().stream().anyMatch(h -> h.matches("ent-1 [1-9]\\d")), "the heartbeat with the position");
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getPlayerState());
        assertTrue(expanded.isFinishing());
    }

    /** Paused and resumed before the device has answered, the sender loads the title once and opens the controls once. */
    @Test
    public void aPauseBeforeTheDevicesAnswerOpensTheExpandedControlsOnce() {
        app.signIn();
        app.start();
        final ProgrammeDetailsActivity page = app.details("m-1001");
        LocalApp.castTo(page);
        LocalApp.tap(page, R.id.cta_play);
        final ConsumePreparationActivity preparing = app.open(ConsumePreparationActivity.class, shadowOf(page).getNextStartedActivity());
        final Intent send = LocalApp.await(() -> shadowOf(preparing).getNextStartedActivity(), "the sender");

        final ActivityController<ChromeCastSenderActivity> sender = Robolectric.buildActivity(ChromeCastSenderActivity.class, send).setup();
        sender.pause().resume();
        LocalApp.settle();

        int controls = 0;
        for (Intent started; (started = shadowOf(sender.get()).getNextStartedActivity()) != null; ) {
            if (ExpandedControlsActivity.class.getName().equals(started.getComponent().getClassName())) controls++;
        }
        assertEquals(1, controls);
    }

    /** The expanded controls' close button, their toolbar's image button. */
    private static View close(Toolbar bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) return bar.getChildAt(i);
        }
        throw new AssertionError("the expanded controls have no close button");
    }
}
