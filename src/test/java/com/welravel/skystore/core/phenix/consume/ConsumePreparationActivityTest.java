package com.welravel.skystore.core.phenix.consume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.SkyDialogHelper;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.obfuscation.GuardHandler;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import com.welravel.skystore.presentation.LocalApp;

import devicedrm.NativeDrm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A title's play button leads here (NavigationController.getPlaybackPreparationIntent): the
 * preparation runs the pre-playback checks against the local store server, with the device's DRM
 * agent handed in by the test. The local licence server refuses every licence, as the rules want.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class ConsumePreparationActivityTest {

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
    public void watchingATitleFromItsPageRunsThePrePlaybackChecksAndTheLicenceServerRefusesIt() throws Exception {
        final Intent dialog = prepare(app.play("m-1001"));

        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.application.getString(R.string.errorProblemPlaying), dialog.getStringExtra("dialogBody"));
        // the checks passed and the licence for the title's stream was asked at the server's licence URL
        assertEquals(Collections.singletonList(app.base() + "/api/licence"), app.server.licences());
    }

    @Test
    public void playOnABoxSetAndOnASeriesPreparesTheirFirstFilmAndEpisodeUpToTheRefusedLicence() throws Exception {
        final Intent film = app.play("b-2002");
        final AssetPlayable playable = film.getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET);
        assertEquals("m-1004", playable.getAssetId());
        assertEquals(app.base() + "/api/user/video/ent-2.m-1004", playable.getVideoOptionsUrl());
        assertEquals(app.application.getString(R.string.errorProblemPlaying), prepare(film).getStringExtra("dialogBody"));

        final Intent episode = app.play("t-3001");
        assertEquals("e-3111", episode.<AssetPlayable>getParcelableExtra(ConsumePreparationActivity.PARAM_PLAYABLE_ASSET).getAssetId());
        assertEquals(app.application.getString(R.string.errorProblemPlaying), prepare(episode).getStringExtra("dialogBody"));
        assertEquals(Collections.nCopies(2, app.base() + "/api/licence"), app.server.licences());
    }

    @Test
    public void downloadingATitleFromItsPageAsksHdOrSdThenTheLicenceServerRefusesItsPersistentLicence() throws Exception {
        app.freeSpace(100_000_000);
        final Activity activity = Robolectric.buildActivity(ConsumePreparationActivity.class, app.download("m-1001")).setup().get();

        final DialogFragment options = LocalApp.await(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG), "the HD or SD question");
        final ViewGroup buttons = options.getView().findViewById(R.id.button_holder_alert);
        assertEquals(2, buttons.getChildCount()); // HD and SD
        buttons.getChildAt(0).performClick();

        final Intent dialog = LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), "the dialog it ends in");
        assertEquals(app.application.getString(R.string.errorProblemDownloading), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.singletonList(app.base() + "/api/licence"), app.server.licences());
    }

    @Test
    public void castingATitleWithNoReceiverConnectedStopsAtItsVideoDataBeforeTheSender() throws Exception {
        // the details page's play button while the cast button showed a device: the cast preparation.
        // No receiver is connected here, so the title's video data for a receiver has no device id
        // to ask with
        final Intent intent = NavigationController.getCastingPreparationIntent(app.application, app.playable("m-1001"),
                app.entitlement("m-1001"), null);

        final Intent dialog = prepare(intent);
        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(app.application.getString(R.string.genericANetworkConnectionIsRequired), dialog.getStringExtra("dialogBody"));
        // its retry casts again; no sender was started and no licence asked for
        final Intent retry = dialog.getParcelableExtra(SkyGenericDialogActivity.PARAM_OK_INTENT);
        assertEquals(ConsumePreparationActivity.InitialAction.PlaybackCasting, retry.getSerializableExtra(ConsumePreparationActivity.PARAM_INITIAL_ACTION));
        assertEquals(null, shadowOf(app.application).getNextStartedActivity());
        assertEquals(Collections.emptyList(), app.server.licences());
    }

    // == Which check blocks playback ==

    @Test
    public void aDownloadThatDoesNotFitSaysHowMuchMoreSpaceItNeeds() throws Exception {
        app.freeSpace(5); // 20 KB free for the server's 64 KB file
        final Activity activity = Robolectric.buildActivity(ConsumePreparationActivity.class, app.download("m-1001")).setup().get();
        final DialogFragment options = LocalApp.await(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG), "the HD or SD question");
        ((ViewGroup) options.getView().findViewById(R.id.button_holder_alert)).getChildAt(0).performClick();

        final DialogFragment full = LocalApp.await(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.NOT_ENOUGH_MEMORY_TAG), "the out of space dialog");
        LocalApp.settle();
        final TextView body = full.getView().findViewById(R.id.txt_body);
        assertEquals("Not enough space to download. Free up 44 KB more on this device.", body.getText().toString());
        assertTrue(body.isShown());
    }

    @Test
    public void aRefusedLicenceWithTheStorageFullShowsTheStorageFullDialog() throws Exception {
        app.freeSpace(0);

        final Intent dialog = prepareToWatch();

        assertEquals(app.application.getString(R.string.bothStorageFull), dialog.getStringExtra("dialogTitle"));
        assertEquals(app.application.getString(R.string.notEnoughSpaceToStreaming), dialog.getStringExtra("dialogBody"));
    }

    @Test
    public void aDeviceThatTheDrmAgentAndTheAppsRootDetectionBothCallRootedIsRefusedBeforeAnyLicence() throws Exception {
        // the app's own root detection reports it as Guard does at the start, and the DRM agent's
        // secure-device check fails too (either one alone is enough, below)
        GuardHandler.guardRootDetection();
        NativeDrm.rootDetection = 1 << 2; // the root checks' executable check fails

        final Intent dialog = prepareToWatch();

        assertEquals(app.application.getString(R.string.errorRootedRestrictionTitle), dialog.getStringExtra("dialogTitle"));
        assertEquals(app.application.getString(R.string.errorRootedRestrictionBody), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.emptyList(), app.server.licences());
    }

    @Test
    public void aDeviceThatOnlyTheDrmAgentCallsRootedIsRefusedBeforeAnyLicence() throws Exception {
        NativeDrm.rootDetection = 1 << 2; // the app's own root detection passes it

        final Intent dialog = prepareToWatch();

        assertEquals(app.application.getString(R.string.errorRootedRestrictionTitle), dialog.getStringExtra("dialogTitle"));
        assertEquals(Collections.emptyList(), app.server.licences());
    }

    @Test
    public void anEntitlementWithoutAnIdIsStoppedBeforeAnyLicenceIsAsked() throws Exception {
        final ObjectNode json = ObjectMapperModule.objectMapper().valueToTree(app.entitlement("m-1001"));
        json.remove("id");
        final Entitlement withoutId = ObjectMapperModule.objectMapper().treeToValue(json, Entitlement.class);

        final Intent dialog = prepareToWatch(withoutId);

        assertEquals(app.application.getString(R.string.deeplinkErrorNoEntitlementPlayDetail), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.emptyList(), app.server.licences());
    }

    /** On mobile data the stream waits for the user to agree; "Don't ask me again", ticked, is kept: the next one doesn't ask. */
    @Test
    public void onMobileDataTheStreamWaitsForTheUserToAgreeBeforeAnyLicenceIsAsked() throws Exception {
        app.onMobileData();
        final Intent intent = NavigationController.getPlaybackPreparationIntent(app.application, app.playable("m-1001"),
                app.entitlement("m-1001"), null, false);
        final Activity activity = Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup().get();

        final DialogFragment warning = LocalApp.await(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.CONNECTIVITY_DIALOG_TAG), "the mobile data warning");
        assertEquals(Collections.emptyList(), app.server.licences());

        // "Don't ask me again" and "Continue": the checks run again, past the warning, up to the licence
        LocalApp.tap(activity, warning.getView().findViewById(R.id.txt_dont_ask_checkbox), "Don't ask me again");
        LocalApp.tap(activity, ((ViewGroup) warning.getView().findViewById(R.id.button_holder_alert)).getChildAt(0), "Continue");
        final Intent dialog = next("the dialog it ends in");
        assertEquals(app.application.getString(R.string.errorProblemPlaying), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.singletonList(app.base() + "/api/licence"), app.server.licences());

        Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup();
        next("the next stream's dialog");
        assertEquals(2, app.server.licences().size());
    }

    @Test
    public void aDownloadedRentalWhoseLicenceWindowHasPassedIsStoppedAsExpired() throws Exception {
        // the rental ent-4 (m-1003) was downloaded, and its 48 hours from the licence's issue are over
        final Entitlement rental = app.entitlement("m-1003");
        final String id = app.downloaded("ent-4", "m-1003");
        DownloadsRepositoryModule.downloadsRepository().updateLicenseDetails(id, "2024-06-02T21:00:00", "2024-06-04T21:00:00", rental);

        final Intent dialog = prepareToWatch(app.playable("m-1003"), rental);

        assertEquals(app.application.getString(R.string.rentalExpired), dialog.getStringExtra("dialogTitle"));
        assertEquals(Collections.emptyList(), app.server.licences());
    }

    /** The device check destroyed while its status is asked ends neither way and keeps no status. */
    @Test
    public void aDeviceCheckDestroyedWhileItsStatusIsAskedEndsNeitherWay() throws Exception {
        final AtomicBoolean ended = new AtomicBoolean();
        final DeviceStatus check = new ConsumeControllerBase(null).getDeviceStatus(app.playable("m-1001"));
        check.onComplete(block -> ended.set(true)).onFail(block -> ended.set(true)).run();
        check.onDestroy();
        LocalApp.settle();
        assertFalse(ended.get() || check.getResponse() != null);
    }

    /** Starts the preparation as the play button does; answers the dialog it ends in. */
    private Intent prepareToWatch() throws Exception {
        return prepareToWatch(app.entitlement("m-1001"));
    }

    private Intent prepareToWatch(Entitlement entitlement) {
        return prepareToWatch(app.playable("m-1001"), entitlement);
    }

    private Intent prepareToWatch(AssetPlayable playable, Entitlement entitlement) {
        return prepare(NavigationController.getPlaybackPreparationIntent(app.application, playable, entitlement, null, false));
    }

    private Intent prepare(Intent preparation) {
        Robolectric.buildActivity(ConsumePreparationActivity.class, preparation).setup();
        return next("the dialog it ends in");
    }

    private Intent next(String what) {
        return LocalApp.await(() -> shadowOf(app.application).getNextStartedActivity(), what);
    }
}
