package com.welravel.skystore.core.phenix.consume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.view.SkyDialogHelper;
import com.welravel.skystore.models.user.entitlement.Entitlement;

import java.util.Collections;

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

    private final PlaybackFixture fixture = new PlaybackFixture();

    @Before
    public void setUp() throws Exception {
        fixture.start();
    }

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    @Test
    public void watchingATitleRunsThePrePlaybackChecksAndTheLicenceServerRefusesIt() throws Exception {
        final Intent dialog = prepareToWatch();

        assertEquals(SkyGenericDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(fixture.app.getString(R.string.errorProblemPlaying), dialog.getStringExtra("dialogBody"));
        // the checks passed and the licence for the title's stream was asked at the server's licence URL
        assertEquals(Collections.singletonList(fixture.base() + "/api/licence"), fixture.drm.licenceRequests);
    }

    @Test
    public void downloadingATitleAsksHdOrSdThenTheLicenceServerRefusesItsPersistentLicence() throws Exception {
        fixture.freeSpace(100_000_000);
        final Intent intent = NavigationController.getDownloadPreparationIntent(fixture.app, fixture.downloadable("ent-1", "m-1001"),
                fixture.entitlement("m-1001"));
        final Activity activity = Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup().get();

        final DialogFragment options = PlaybackFixture.waitFor(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.SHOW_DOWNLOAD_OPTIONS_REQUEST_TAG));
        final ViewGroup buttons = options.getView().findViewById(R.id.button_holder_alert);
        assertEquals(2, buttons.getChildCount()); // HD and SD
        buttons.getChildAt(0).performClick();

        final Intent dialog = PlaybackFixture.waitFor(() -> shadowOf(fixture.app).getNextStartedActivity());
        assertEquals(fixture.app.getString(R.string.errorProblemDownloading), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.singletonList(fixture.base() + "/api/licence"), fixture.drm.licenceRequests);
    }

    // == Which check blocks playback ==

    @Test
    public void aRefusedLicenceWithTheStorageFullShowsTheStorageFullDialog() throws Exception {
        fixture.freeSpace(0);

        final Intent dialog = prepareToWatch();

        assertEquals(fixture.app.getString(R.string.bothStorageFull), dialog.getStringExtra("dialogTitle"));
        assertEquals(fixture.app.getString(R.string.notEnoughSpaceToStreaming), dialog.getStringExtra("dialogBody"));
    }

    @Test
    public void anEntitlementWithoutAnIdIsStoppedBeforeAnyLicenceIsAsked() throws Exception {
        final ObjectNode json = ObjectMapperModule.objectMapper().valueToTree(fixture.entitlement("m-1001"));
        json.remove("id");
        final Entitlement withoutId = ObjectMapperModule.objectMapper().treeToValue(json, Entitlement.class);

        final Intent dialog = prepareToWatch(withoutId);

        assertEquals(fixture.app.getString(R.string.deeplinkErrorNoEntitlementPlayDetail), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.emptyList(), fixture.drm.licenceRequests);
    }

    @Test
    public void onMobileDataTheStreamWaitsForTheUserToAgreeBeforeAnyLicenceIsAsked() throws Exception {
        fixture.onMobileData();
        final Intent intent = NavigationController.getPlaybackPreparationIntent(fixture.app, fixture.playable("ent-1", "m-1001"),
                fixture.entitlement("m-1001"), null, false);
        final Activity activity = Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup().get();

        final DialogFragment warning = PlaybackFixture.waitFor(() ->
                (DialogFragment) activity.getFragmentManager().findFragmentByTag(SkyDialogHelper.CONNECTIVITY_DIALOG_TAG));
        assertEquals(Collections.emptyList(), fixture.drm.licenceRequests);

        // "Continue": the checks run again, past the warning, up to the licence
        ((ViewGroup) warning.getView().findViewById(R.id.button_holder_alert)).getChildAt(0).performClick();
        final Intent dialog = PlaybackFixture.waitFor(() -> shadowOf(fixture.app).getNextStartedActivity());
        assertEquals(fixture.app.getString(R.string.errorProblemPlaying), dialog.getStringExtra("dialogBody"));
        assertEquals(Collections.singletonList(fixture.base() + "/api/licence"), fixture.drm.licenceRequests);
    }

    @Test
    public void aDownloadedRentalWhoseLicenceWindowHasPassedIsStoppedAsExpired() throws Exception {
        // the rental ent-4 (m-1003) was downloaded, and its 48 hours from the licence's issue are over
        final Entitlement rental = fixture.entitlement("m-1003");
        final String id = fixture.downloaded("ent-4", "m-1003");
        DownloadsRepositoryModule.downloadsRepository().updateLicenseDetails(id, "2024-06-02T21:00:00", "2024-06-04T21:00:00", rental);

        final Intent dialog = prepareToWatch(fixture.playable("ent-4", "m-1003"), rental);

        assertEquals(fixture.app.getString(R.string.rentalExpired), dialog.getStringExtra("dialogTitle"));
        assertEquals(Collections.emptyList(), fixture.drm.licenceRequests);
    }

    /** Starts the preparation as the play button does; answers the dialog it ends in. */
    private Intent prepareToWatch() throws Exception {
        return prepareToWatch(fixture.entitlement("m-1001"));
    }

    private Intent prepareToWatch(Entitlement entitlement) {
        return prepareToWatch(fixture.playable("ent-1", "m-1001"), entitlement);
    }

    private Intent prepareToWatch(AssetPlayable playable, Entitlement entitlement) {
        final Intent intent = NavigationController.getPlaybackPreparationIntent(fixture.app, playable, entitlement, null, false);
        Robolectric.buildActivity(ConsumePreparationActivity.class, intent).setup();
        return PlaybackFixture.waitFor(() -> shadowOf(fixture.app).getNextStartedActivity());
    }
}
