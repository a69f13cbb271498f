/*
 * Tests the parental PIN screen and the offline PIN checker inside the app that LocalApp boots
 * against the local store server. Each test gets its own LocalApp from start() and closes it in
 * stop(). In validation mode, the screen reports a right PIN only through a local broadcast, which
 * a receiver counts. In change mode, the screen's progress is read from its title text. The
 * offline test leaves the screen out: it writes the checker's preferences directly, removes the
 * network, and calls the checker as playback would.
 */
package com.welravel.skystore.presentation.AdultPin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.model.checker.SkyParentalPinChecker;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The parental PIN check, opened as the pre-playback block PinCheck opens it, against the server's
 * PIN (1234, three tries).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class AdultPinPageControllerTest {
    /**
     * A fresh LocalApp per test. Its constructor boots the app against a new server on the JVM's
     * shared port, and close() stops that server.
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

    @Test
    public void aWrongPinIsRefusedOnceThenTheRightOneValidates() {
        Context context = MainAppModule.mainAppContext();
        // Stays 0 until a validation broadcast arrives. It is an AtomicInteger because both the
        // anonymous receiver and the await lambda capture it, so it must be effectively final.
        AtomicInteger validations = new AtomicInteger();
        // Registered before the screen opens, on the local broadcast manager, so every validation
        // the screen sends for this action is counted.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                validations.incrementAndGet();
            }
        }, new IntentFilter("adultPinValidation.action"));

        AdultPinPageController screen = app.open(AdultPinPageController.class,
                NavigationController.getAdultPinValidationController(context, "18", "adultPinValidation", false));
        SkyPinEntryView pin = screen.findViewById(R.id.view_pin_entry);
        TextView error = screen.findViewById(R.id.txt_error);

        // A wrong PIN must show a non-empty error line and send no broadcast.
        pin.setPin("0000");
        LocalApp.settle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(error.getText().toString().isEmpty());
        assertEquals(0, validations.get());

        // reset clears the wrong entry before typing again. await polls for up to 30 s because the
        // right PIN is checked on the server, not within one settle.
        pin.reset();
        pin.setPin("1234");
        LocalApp.await(() -> validations.get() == 1, "validation");
        assertTrue(validations.get() == 1);
    }

    /**
     * Changing the PIN, as the PIN settings open it: the current PIN is checked on the server, the
     * new one must be typed twice alike (a mismatch starts over from the current PIN), then the
     * server keeps the new one.
     */
    @Test
    public void aNewPinMustBeConfirmedAlikeBeforeTheServerKeepsIt() {
        // Built with PinChangeState.Update so that the screen runs the change flow instead of a
        // plain validation.
        ParentalPinStateVO change = new ParentalPinStateVO(true, "18", null, PinChangeState.Update, 3, 3);
        AdultPinPageController screen = app.open(AdultPinPageController.class,
                NavigationController.getAdultPinSetController(MainAppModule.mainAppContext(), change, "adultPinSet"));
        SkyPinEntryView pin = screen.findViewById(R.id.view_pin_entry);
        TextView header = screen.findViewById(R.id.txt_title);

        // Only the current PIN's check goes to the server, so it is awaited. The next entries are
        // answered locally, and enter's settle is enough before the header is read.
        enter(pin, "1234");
        LocalApp.await(() -> "Enter a new PIN".equals(header.getText().toString()), "the current PIN's check");
        enter(pin, "5678");
        assertEquals("Confirm your new PIN", header.getText().toString());
        enter(pin, "5679");
        assertEquals("Enter your current PIN", header.getText().toString());
        TextView error = screen.findViewById(R.id.txt_error);
        assertEquals("That PIN doesn't match. Please try again.", error.getText().toString());
        // isShown and a positive height prove the error line is laid out and visible, not merely
        // that its text was set.
        assertTrue(error.isShown() && error.getHeight() > 0);
        assertFalse(screen.isFinishing());

        enter(pin, "1234");
        LocalApp.await(() -> "Enter a new PIN".equals(header.getText().toString()), "the current PIN's check");
        enter(pin, "5678");
        enter(pin, "5678");
        // The screen finishes only once the server has answered the new PIN.
        LocalApp.await(screen::isFinishing, "the new PIN's answer");
        assertEquals(163, shadowOf(screen).getResultCode()); // AdultPinPageController.RESULT_CODE_SUCCESS
    }

    /**
     * Offline, the PIN is checked against its stored hash: three wrong PINs lock it, and once a lockout
     * has run out, three more wrong ones (each play asking first whether it is locked) lock it again.
     */
    @Test
    public void offlineThreeWrongPinsLockItAgainAfterAnEarlierLockoutRanOut() {
        SkyPreferences preferences = SkyPreferencesModule.skyPreferences();
        // as ParentalPinCheckerModule builds it, over this application's preferences
        ParentalPinChecker checker = new SkyParentalPinChecker(preferences, MainAppModule.resources());
        // Stores the hash that the offline check compares typed PINs against.
        checker.calculateAndSaveOffLinePinHash("1234");
        preferences.addOrUpdateInt("totalAttemptsAdultPin", 3);
        preferences.addOrUpdateInt("availableAttempts", 3);
        preferences.addOrUpdateInt("offlineAttempts", 3);
        // The literal Z needs the formatter in GMT, whatever the JVM's zone. For example, at
        // 12:00:00 GMT it writes 11:49:00Z, a lockout end 11 minutes in the past.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        preferences.addOrUpdateString("unlockDateOfflineAdultPin", gmt.format(new Date(System.currentTimeMillis() - 11 * 60_000)));
        // A null active network leaves the device offline, so the checker takes its stored-hash
        // path.
        shadowOf((ConnectivityManager) app.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Called as a play calls it before checking. Its result is not asserted.
        checker.isAdultPinRequired("18");

        // isPinLocked is checked before each wrong try, so the lock must come on the third try and
        // not earlier. The tries and done callbacks are left empty.
        for (int attempt = 0; attempt < 3; attempt++) {
            assertFalse(checker.isPinLocked());
            checker.checkPin("0000", null, false, tries -> { }, () -> { });
        }
        assertTrue(checker.isPinLocked());
    }

    /**
     * Reset and settle before typing, then settle again, so each entry starts empty and the screen
     * has reacted before the next step.
     */
    private static void enter(SkyPinEntryView pin, String digits) {
        pin.reset();
        LocalApp.settle();
        pin.setPin(digits);
        LocalApp.settle();
    }
}
