/*
 * Creates, caches and configures the single DRMAgent shared by the player modules. drmAgent()
 * builds the agent on first demand from activation data and PlayReady key material in raw
 * resources, waiting on the calling thread until creation completes, and keeps it in a static
 * field. A failed creation leaves the field null, so callers get null and the next call tries
 * again. Every call that has an agent reapplies its configuration before returning it.
 */
package com.welravel.skystore.player.module;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.welravel.skystore.player.R;
import com.welravel.skystore.player.util.FilesUtil;
import com.welravel.skystore.support.util.Log;
import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMLogLevel;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.HDMIControl;
import com.lannebex.drmagent.PKIType;
import com.lannebex.drmagent.utils.HTTPConnectionHelperImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DrmAgentModule {
    private static final String TAG = DrmAgentModule.class.getName();
    private static DRMAgent drmAgent;

    public static DRMAgent drmAgent() {

        if(DrmAgentModule.drmAgent == null) {
            DrmAgentModule.drmAgent = initializeDrmAgent(ApplicationModule.application());
        }

        if(drmAgent == null) {
            drmAgent = initializeDrmAgent(ApplicationModule.application());
        }

        // Configuration runs on every call that has an agent, not just the one that created it, so
        // each call installs a new SkyPlayReadyEntitlementDelegate and a new HTTP helper.
        if(drmAgent != null) {
            setupDRMAgentConfiguration(drmAgent, ApplicationModule.application());

        }

        return drmAgent;
    }


    /**
     * Returns null after logging when creation fails. On a database key mismatch the database is
     * purged and creation is tried once more. That retry runs inside the catch block, so its
     * exception is not caught by the sibling catch and reaches the caller of drmAgent(). The Error
     * for a missing activation file also reaches that caller, because it is not an Exception.
     */
    private static DRMAgent initializeDrmAgent(Context context) {
        DRMAgent drmAgent = null;
        try {
            drmAgent = getDrmAgentInstance(context);
        }  catch ( DRMAgentException e ) {
            if ( e.getDRMError() == DRMError.DRM_DATABASE_KEY_MISMATCH )
            {
                // The database encryption key does not match the one used to encrypt it. Reset the key store and try again
                Log.w( TAG, "Reset Key store" );
                DRMAgent.DRMAgentFactory.purgeDatabase( context );
                drmAgent = getDrmAgentInstance(context);
            }
            else
            {
                Log.e( TAG, "Could not initialize Drm Agent: " + e.getMessage(), e);
            }
        } catch (Exception e) {
            Log.e( TAG, "Could not initialize Drm Agent: " + e.getMessage(), e);
        }
        return drmAgent;
    }

    /**
     * Reads the activation data fully into a byte array and opens the PlayReady model key and
     * certificate as streams for the creation request. Creation is asynchronous, but get() on the
     * returned future waits, so this method returns only once the agent exists or creation has
     * failed.
     */
    private static DRMAgent getDrmAgentInstance(Context context)  {
        byte[] rad = null;
        Resources resources = context.getResources();

        try {
            rad = FilesUtil.fromInputStream(resources.openRawResource(R.raw.welravel));
        } catch (IOException e) {
            Log.e(TAG, "APK is flawed. Error opening activation data file");
            // This is an Error, which no catch on this path handles, so a missing activation file
            // ends the call instead of yielding a null agent.
            throw new Error("RAD file not found");
        }

        final List<Pair<PKIType, InputStream>> certificatesAndPrivateKeys =
                new ArrayList<>();

        Log.i(TAG, "Importing offline credentials");
        certificatesAndPrivateKeys.add(new Pair<>(PKIType.PLAYREADY_MODEL_PRIVATE_KEY,
                resources.openRawResource(R.raw.pr_privatekey)));
        certificatesAndPrivateKeys.add(new Pair<>(PKIType.PLAYREADY_MODEL_CERTIFICATE,
                resources.openRawResource(R.raw.pr_certificate)));
        Log.i(TAG, "Certificates and keys imported");

        DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest request =
                new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest(
                        context,
                        rad,
                        certificatesAndPrivateKeys,
                        "NEXPLAYER",
                        DRMScheme.CLEARTEXT, DRMScheme.PLAYREADY);

        // initialize DRM agent
        request.setDRMLogLevel( DRMLogLevel.NONE );
        request.setForceUseDeviceIdentifier( true );
        // The callback only logs; getDrmAgent returns its argument and the result is dropped, so
        // the cached agent comes from the future below.
        final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreatedCallback callback = new DRMAgent.DRMAgentFactory.DRMAgentInstanceCreatedCallback() {
            @Override
            public void drmAgentInstanceCreated(final DRMAgent drmAgent) {
                Log.i(TAG, "drmAgentInstanceCreated");
                getDrmAgent(drmAgent);
            }

            @Override
            public void drmAgentInstanceCreationFailed(final DRMError error, final Throwable throwable) {
                Log.i(TAG, "drmAgentInstanceCreationFailed");
            }
        };

        DRMAgent mDrmAgent = null;
        try {
            // An interruption, or a creation failure wrapped in ExecutionException, is logged and
            // leaves null. drmAgent() returns that null, and DrmAgentWrapperModule maps it to the
            // no-op wrapper.
            mDrmAgent = DRMAgent.DRMAgentFactory.getInstanceAsync(request, callback).get();
        } catch (InterruptedException e) {
            Log.i(TAG, "InterruptedException");
            e.printStackTrace();
        } catch (ExecutionException e) {
            Log.i(TAG, "ExecutionException");
            e.printStackTrace();
        }


        return mDrmAgent;
    }


    private static void setupDRMAgentConfiguration(DRMAgent drmAgent, Context context) {
        drmAgent.setEntitlementDelegate( new SkyPlayReadyEntitlementDelegate() );
        final DRMAgentConfiguration config = drmAgent.getDRMAgentConfiguration();

        // Keep SSL certificate verification enabled.
        config.setHttpsTrustAllSSLCertificates( false );

        // Ask DRM agent to use our custom-built HTTP helper.
        config.setHttpConnectionHelper( new HTTPConnectionHelperImpl() {
            @Override
            public void setupClient(final URLConnection connection, final URL url) {
                // super runs first, so the header and timeouts below are set after the base setup;
                // setRequestProperty replaces any value already set under the same name.
                super.setupClient(connection, url);

                // Set custom HTTP headers that the server may require.
                connection.setRequestProperty( "ObmeLia", "1.0" );
                // If url is for a webvtt, set content encoding to identity to avoid additional
                // compression and decompression steps
                if (url.getPath().endsWith(".webvtt")) {
                    // The match is on the URL path, so a query string does not hide the suffix:
                    // /subs/en.webvtt?x=1 matches. The test is case-sensitive, so .WEBVTT does not
                    // match.
                    connection.setRequestProperty("accept-encoding", "identity");
                }

                // Set custom timeouts.
                connection.setConnectTimeout( 30 * 1000 );
                // 30 * 1000 = 30,000 ms, so the connect and the read each time out after 30
                // seconds.
                connection.setReadTimeout( 30 * 1000 );
            }
        } );

        // Set a custom user agent string, if desired.
        config.setUserAgent(context.getString(R.string.drm_agent_user_agent));

        // Push configuration to DRM agent.
        drmAgent.setDRMAgentConfiguration( config );

        drmAgent.setHDMIControl(HDMIControl.ALLOW);
    }


    private static DRMAgent getDrmAgent(DRMAgent drmAgent) {
        return drmAgent;
    }

}
