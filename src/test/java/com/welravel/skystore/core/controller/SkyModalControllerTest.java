/*
 * Drives StartupActivity against a per-test server whose boot answer carries a startup message,
 * and follows which screen start opens next. Start opens the message's SkyGenericDialogActivity
 * for a result; the test opens that dialog itself with the same intent, clicks OK and passes the
 * dialog's result code and intent back with receiveResult, since Robolectric does not route
 * results between activities. Whether start then goes to browse, and how often, is read from the
 * started-activity queues.
 */
package com.welravel.skystore.core.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.app.controller.activity.StartupActivity;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The startup modal: when the server's boot answer carries a startup message, StartupActivity shows
 * it (SkyModalController's dialog) before going on; once it is dismissed, start goes on to browse,
 * and a later start doesn't show the same message again. The server's message is switched on per
 * test (each test has its own server), and RebootableMobileMainApp lets go of the
 * NavigationController that kept the last boot's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SkyModalControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Settles the looper on each poll and peeks rather than pops, so the intent found stays queued
     * for the caller to take with getNextStartedActivity or getNextStartedActivityForResult; it
     * returns the first intent queued, not the newest.
     */
    private Intent next(StartupActivity startup) {
        return LocalApp.await(() -> {
            LocalApp.settle();
            return shadowOf(startup).peekNextStartedActivity();
        }, "the screen after start");
    }

    @Test
    public void theStartupMessageShowsOnceAndStartGoesOnWhenItIsDismissed() {
        app.server.setStartupMessage("welcome-1", "Welcome back", "New films arrive every Friday.");
        StartupActivity startup = app.open(StartupActivity.class, new Intent(app.application, StartupActivity.class));
        Intent modal = next(startup);
        assertEquals(SkyGenericDialogActivity.class.getName(), modal.getComponent().getClassName());
        // Taking the dialog's for-result start off the queue is what lets the later next(startup)
        // find browse; the record's intent is reused both to open the dialog and to hand its
        // result back.
        ShadowActivity.IntentForResult forResult = shadowOf(startup).getNextStartedActivityForResult();

        SkyGenericDialogActivity dialog = app.open(SkyGenericDialogActivity.class, forResult.intent);
        List<String> texts = LocalApp.texts(dialog);
        assertTrue(texts.toString(), texts.contains("Welcome back"));
        assertTrue(texts.toString(), texts.contains("New films arrive every Friday."));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());

        // The result must come back to start by hand; without it start would stay on the message
        // and never open browse.
        shadowOf(startup).receiveResult(forResult.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(BrowseActivity.class.getName(), next(startup).getComponent().getClassName());
        // Start finishes once it has opened browse.
        assertTrue(startup.isFinishing());

        // the next start boots with the same message, which was dismissed: straight to browse
        StartupActivity again = app.open(StartupActivity.class, new Intent(app.application, StartupActivity.class));
        assertEquals(BrowseActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void startOpensBrowseOnceWhenItStartsAgainOnReturnFromTheMessage() {
        app.server.setStartupMessage("welcome-2", "Welcome back", "New films arrive every Friday.");
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class,
                new Intent(app.application, StartupActivity.class)).setup();
        StartupActivity startup = controller.get();
        next(startup);
        shadowOf(startup).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(startup).getNextStartedActivityForResult();
        // the message's dialog covers start, which stops, and start comes back when it is dismissed
        controller.pause().stop();
        SkyGenericDialogActivity dialog = app.open(SkyGenericDialogActivity.class, forResult.intent);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Restart, then the result, then resume: the result arrives between start and resume, in
        // the order a device uses when a covering activity finishes.
        controller.restart();
        shadowOf(startup).receiveResult(forResult.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        controller.resume();

        List<String> opened = new ArrayList<>();
        // Five rounds of settling and draining the application's queue give late starts, from the
        // result or from the resume, time to show up, so a second browse would be caught; exactly
        // one browse is expected.
        for (int i = 0; i < 5; i++) {
            LocalApp.settle();
            for (Intent started; (started = shadowOf(app.application).getNextStartedActivity()) != null; ) {
                opened.add(started.getComponent().getClassName());
            }
        }
        assertEquals(Collections.singletonList(BrowseActivity.class.getName()), opened);
    }

    @Test
    public void aMessageWithoutABodyIsNotShown() {
        // The body is the empty string, and such a message is skipped: start goes straight to
        // browse.
        app.server.setStartupMessage("note-1", "Note", "");
        StartupActivity startup = app.open(StartupActivity.class, new Intent(app.application, StartupActivity.class));
        assertEquals(BrowseActivity.class.getName(), next(startup).getComponent().getClassName());
    }
}
