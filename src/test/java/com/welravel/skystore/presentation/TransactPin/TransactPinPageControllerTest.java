/*
 * Drives the purchase PIN change screen through a LocalApp opened fresh before each test and
 * closed after it. A wrong current PIN shows an error and stays on the current-PIN step. The right
 * one moves to the new-PIN step, and a confirmation that differs sends the user back to it without
 * closing. Two matching entries finish the screen with result 163. Reopening the screen then takes
 * the new PIN as the current one.
 */
package com.welravel.skystore.presentation.TransactPin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.widget.SkyPinEntryView;
import com.welravel.skystore.presentation.LocalApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Changing the purchase PIN as the PIN settings open it (NavigationController.getTransactPinPageControllerSet),
 * against the server's transact PIN (4321, three tries).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class TransactPinPageControllerTest {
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
     * Opens the screen with the same intent the PIN settings build, in the Update state, so the
     * flow starts by asking for the current PIN.
     */
    private TransactPinPageController changePin() {
        return app.open(TransactPinPageController.class, NavigationController.getTransactPinPageControllerSet(MainAppModule.mainAppContext(),
                new TransactPinStateVO(true, PinChangeState.Update), "transactPinSet"));
    }

    @Test
    public void theCurrentPinIsCheckedThenTheNewOneMustBeTypedTwiceAlikeAndIsKept() {
        TransactPinPageController screen = changePin();
        SkyPinEntryView pin = screen.findViewById(R.id.view_pin_entry);
        TextView header = screen.findViewById(R.id.txt_title);
        TextView error = screen.findViewById(R.id.txt_error);

        enter(pin, "0000");
        // The refusal comes back asynchronously, so the test waits for the error to show before
        // checking it. The settle then lets layout run, so the error has a real height when it is
        // measured.
        LocalApp.await(() -> error.getVisibility() == View.VISIBLE, "the wrong PIN's refusal");
        assertEquals("Enter your current PIN", header.getText().toString());
        LocalApp.settle();
        assertEquals("That PIN doesn't match. Please try again.", error.getText().toString());
        assertTrue(error.isShown() && error.getHeight() > 0);

        enter(pin, "4321");
        LocalApp.await(() -> "Enter a new PIN".equals(header.getText().toString()), "the current PIN's check");
        enter(pin, "2468");
        assertEquals("Confirm your new PIN", header.getText().toString());
        // A confirmation that differs restarts the new-PIN step instead of closing the screen, so
        // the error shows and the title goes back to "Enter a new PIN".
        enter(pin, "2469");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Enter a new PIN", header.getText().toString());
        assertFalse(screen.isFinishing());

        // Because of the restart, the new PIN must be typed twice again, first as the new PIN and
        // then as its confirmation.
        enter(pin, "2468");
        enter(pin, "2468");
        LocalApp.await(screen::isFinishing, "the new PIN's answer");
        assertEquals(163, shadowOf(screen).getResultCode()); // TransactPinPageController.RESULT_CODE_SUCCESS

        // the server kept it: the PIN check now takes the new PIN as the current one
        TransactPinPageController again = changePin();
        // Reaching the new-PIN step with 2468 proves the server now checks against the changed
        // PIN, not the old 4321.
        enter(again.findViewById(R.id.view_pin_entry), "2468");
        LocalApp.await(() -> "Enter a new PIN".equals(((TextView) again.findViewById(R.id.txt_title)).getText().toString()), "the new PIN's check");
    }

    /**
     * Clears any digits from the previous step and settles before typing, so the new digits are
     * not appended to the old ones. The second settle lets the screen react before the caller
     * asserts.
     */
    private static void enter(SkyPinEntryView pin, String digits) {
        pin.reset();
        LocalApp.settle();
        pin.setPin(digits);
        LocalApp.settle();
    }
}
