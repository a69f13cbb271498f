/*
 * Each test opens a dialog activity on a fresh LocalApp with an intent built by
 * NavigationController, then drives it with clicks and back presses. The outcome is read from
 * Robolectric's activity shadow: the next activity started and the result code set. isFinishing
 * shows whether the dialog closed. The exit strategy and the buttons passed in the intent decide
 * which of these happens.
 */
package com.welravel.skystore.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.presentation.LocalApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's dialog activities, opened with NavigationController's intents as the app builds them:
 * the generic dialog with one button (with the intent it starts, or the OK result it answers) or
 * with a list of buttons (each answers its result code), and the force update dialog, which only
 * leads to the store page and can't be dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SkyGenericDialogActivityTest {
    /**
     * Created in start and closed in stop, one per test.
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
    public void aRetryDialogStartsItsIntentAndStaysOpen() {
        // Only its identity matters: it is compared by equals with the activity the dialog starts.
        Intent retry = new Intent(Intent.ACTION_VIEW, Uri.parse("skystore://retry"));
        // With NEVER_CLOSE the dialog must stay open both after starting the intent and after a
        // back press.
        SkyGenericDialogActivity dialog = app.open(SkyGenericDialogActivity.class, NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainAppContext(), R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired,
                R.string.errorRetry, retry, SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.NEVER_CLOSE, AlertType.ERROR));
        List<String> texts = LocalApp.texts(dialog);
        assertTrue(texts.toString(), texts.contains(dialog.getString(R.string.errorCannotConnectToSkystore)));
        assertTrue(texts.toString(), texts.contains(dialog.getString(R.string.genericANetworkConnectionIsRequired)));

        // OK starts exactly the intent that was passed in.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(retry, shadowOf(dialog).getNextStartedActivity());
        // With NEVER_CLOSE, back leaves the activity running.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void anOkDialogAnswersOkAndCloses() {
        // No intent and CLOSE_ON_OK_AND_CANCEL: here OK sets a result and finishes instead of
        // starting anything.
        SkyGenericDialogActivity dialog = app.open(SkyGenericDialogActivity.class, NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainAppContext(), R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired,
                R.string.txtOk, null, SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL, AlertType.ERROR));
        assertEquals(dialog.getString(R.string.txtOk), ((android.widget.TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        // The result code for OK in this setup is fixed at 61 by this check.
        assertEquals(61, shadowOf(dialog).getResultCode());
    }

    @Test
    public void aDialogWithButtonsAnswersTheChosenButtonsCode() {
        ArrayList<DialogButtonVO> buttons = new ArrayList<>();
        // Each button carries its own result code: Cancel answers 8 and Download answers 9.
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().label("Cancel").resultCode(8).build());
        buttons.add(DialogButtonVO.Builder.aDialogButtonVO().label("Download").resultCode(9).isPrimary(true).build());
        // This overload takes plain strings, a button list and an orientation instead of resource
        // ids and a single intent.
        SkyGenericDialogActivity dialog = app.open(SkyGenericDialogActivity.class, NavigationController.getSkyGenericDialogIntent(
                MainAppModule.mainAppContext(), "Connection", "Download over mobile data?", AlertType.INFO, buttons, LinearLayout.HORIZONTAL));
        LinearLayout holder = dialog.findViewById(R.id.button_holder_layout);
        // The holder gets one child view per button in the list.
        assertEquals(2, holder.getChildCount());
        assertTrue(LocalApp.texts(dialog).toString(), LocalApp.texts(dialog).contains("Download over mobile data?"));

        // Child 1 is the second button added, Download, so the result is 9. This holds only while
        // the holder keeps the list's order.
        holder.getChildAt(1).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(9, shadowOf(dialog).getResultCode());
    }

    @Test
    public void theForceUpdateDialogLeadsToTheStorePageAndCantBeDismissed() {
        // The intent argument is null, yet OK below still starts an activity.
        SkyForceUpdateDialogActivity dialog = app.open(SkyForceUpdateDialogActivity.class, NavigationController.getSkyForceUpdateDialogActivityIntent(
                MainAppModule.mainAppContext(), "Update needed", "This version is no longer supported.", "Update", null, AlertType.INFO));
        assertTrue(LocalApp.texts(dialog).toString(), LocalApp.texts(dialog).contains("This version is no longer supported."));

        dialog.findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only containment of the package name is checked, not the exact store address.
        assertTrue(store.getDataString(), store.getDataString().contains(dialog.getPackageName()));
        // Back does not finish the force update dialog.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }
}
