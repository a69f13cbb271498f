/*
 * Drives DRMAgent.DRMAgentFactory through its two request constructors, checking both the Future
 * it returns and the callback it calls. The tests idle the main looper before reading the
 * RecordingCallback, so any callback posted there has already run. The factory keeps a shared
 * instance: the success test reads it back with getInstance and then calls releaseInstance,
 * leaving isInitialized false. The refusal test expects an exception on the calling thread, and
 * expects no callback at all.
 */
package com.lannebex.drmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obmelia.drmagent.internal.DRMAgentImpl;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The DRM agent's factory, over the device's DRM stand-in (stubs/java/devicedrm) that the tests'
 * robolectric.properties registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DRMAgentFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private static final byte[] RAD = {1, 2, 3};

    /**
     * Keeps the last agent or error it was given and counts calls of either kind, so a single
     * count shows that exactly one outcome was reported.
     */
    private static class RecordingCallback implements DRMAgent.DRMAgentFactory.DRMAgentInstanceCreatedCallback {
        DRMAgent created;
        DRMError failure;
        int calls;

        @Override
        public void drmAgentInstanceCreated(DRMAgent drmAgent) {
            created = drmAgent;
            calls++;
        }

        @Override
        public void drmAgentInstanceCreationFailed(DRMError drmError, Throwable throwable) {
            failure = drmError;
            calls++;
        }
    }

    @Test
    public void creatingAnAgentThroughTheFactoryRunsTheAgentsOwnImplementationOverTheDevicesDrm() throws Exception {
        final RecordingCallback callback = new RecordingCallback();
        // This constructor takes an extra list, given empty here, and the factory accepts the
        // request it builds for this player name and scheme.
        final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request =
                new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, RAD,
                        java.util.Collections.emptyList(), "NEXPLAYER", DRMScheme.PLAYREADY);

        // The bounded get makes a creation that never completes fail the test instead of blocking
        // it.
        final DRMAgent agent = DRMAgent.DRMAgentFactory.getInstanceAsync(request, callback).get(10, TimeUnit.SECONDS);
        assertTrue(agent instanceof DRMAgentImpl);

        // Idling runs whatever was posted to the main looper, so the callback has fired before the
        // counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.calls);
        assertEquals(agent, callback.created);
        assertNull(callback.failure);
        // The factory keeps the created agent as its shared instance.
        assertEquals(agent, DRMAgent.DRMAgentFactory.getInstance());

        // Releasing clears that shared instance, so it does not carry over into other tests.
        DRMAgent.DRMAgentFactory.releaseInstance();
        assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
    }

    @Test
    public void hardwareDrmRequestIsRefusedOnTheCallersThreadForAPlayerOtherThanExoplayer() {
        final RecordingCallback callback = new RecordingCallback();
        // This constructor always asks for hardware DRM.
        final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request =
                new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, RAD, "NEXPLAYER", DRMScheme.WIDEVINE);
        // getInstanceAsync has to throw before it returns, and fail() catches the case where the
        // request is accepted.
        try {
            DRMAgent.DRMAgentFactory.getInstanceAsync(request, callback);
            fail("hardware DRM accepted for a player other than EXOPLAYER");
        } catch (DRMAgentException e) {
            // The refusal is reported as DRMError.NOT_SUPPORTED.
            assertEquals(DRMError.NOT_SUPPORTED, e.getDRMError());
        }
        // Idling after the throw shows that no callback was queued either.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callback.calls);
    }
}
