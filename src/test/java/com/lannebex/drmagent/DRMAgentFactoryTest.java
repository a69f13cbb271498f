package com.lannebex.drmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The DRM agent's factory. The agent's native layer is a device's DRM and is not there under
 * Robolectric, so creating an agent ends in the factory's own failure path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DRMAgentFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private static final byte[] RAD = {1, 2, 3};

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
    public void creatingAnAgentWithoutTheDevicesDrmFailsThroughTheFactory() throws Exception {
        final RecordingCallback callback = new RecordingCallback();
        final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request =
                new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, RAD,
                        java.util.Collections.emptyList(), "NEXPLAYER", DRMScheme.PLAYREADY);

        final Future<DRMAgent> future = DRMAgent.DRMAgentFactory.getInstanceAsync(request, callback);
        try {
            future.get(10, TimeUnit.SECONDS);
            fail("an agent was created without a device DRM");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof DRMAgentException);
            assertEquals(DRMError.INVALID_STATE, ((DRMAgentException) e.getCause()).getDRMError());
        }

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.calls);
        assertNull(callback.created);
        assertEquals(DRMError.INVALID_STATE, callback.failure);

        assertFalse(DRMAgent.DRMAgentFactory.isInitialized());
        try {
            DRMAgent.DRMAgentFactory.getInstance();
            fail("getInstance returned an agent that was never created");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.INVALID_STATE, e.getDRMError());
        }
    }

    @Test
    public void hardwareDrmRequestIsRefusedOnTheCallersThreadForAPlayerOtherThanExoplayer() {
        final RecordingCallback callback = new RecordingCallback();
        // This constructor always asks for hardware DRM.
        final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request =
                new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(context, RAD, "NEXPLAYER", DRMScheme.WIDEVINE);
        try {
            DRMAgent.DRMAgentFactory.getInstanceAsync(request, callback);
            fail("hardware DRM accepted for a player other than EXOPLAYER");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.NOT_SUPPORTED, e.getDRMError());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, callback.calls);
    }
}
