/*
 * Implements the DRM agent. The constructor starts the native DRM layer and fills process-wide
 * static settings. After that, public calls open media (HLS, MP4, PIFF/CFF, Smooth Streaming, DASH
 * or raw bytes) into configured DRMContentImpl objects, install entitlements, and query or purge
 * native state. Most public entry points take the one reentrant instance lock and call
 * ensureInitialized, so they fail with INVALID_STATE once shutdown has cleared mInitialized.
 * Asynchronous variants queue work on a two-thread executor and post listener callbacks to the
 * main looper. Domain join and leave requests build a challenge natively, let an entitlement
 * delegate do the exchange, and feed the reply back through installEntitlementSync.
 */
package com.obmelia.drmagent.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obmelia.drmagent.internal.analytics.AnalyticsEvent;
import com.obmelia.drmagent.internal.analytics.AnalyticsReporter;
import com.obmelia.drmagent.internal.analytics.countly.CountlyReporter;
import com.obmelia.drmagent.internal.cache.MediaCache;
import com.obmelia.drmagent.internal.dash.loader.DashLoader;
import com.obmelia.drmagent.internal.state.AgentState;
import com.obmelia.drmagent.internal.entitlement.DomainRequest;
import com.obmelia.drmagent.internal.hdmi.HdmiReceiver;
import com.obmelia.drmagent.internal.hdmi.HeartbeatScheduler;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionCollector;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionRecord;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.internal.nativeplayer.ConfigurationHelper;
import com.obmelia.drmagent.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.internal.nativeplayer.mp4.MP4NativeBridge;
import com.obmelia.drmagent.internal.nativeplayer.smoothstreaming.ManifestLoader;
import com.obmelia.drmagent.internal.nativeplayer.smoothstreaming.ManifestSource;
import com.obmelia.drmagent.internal.nativeplayer.smoothstreaming.NativePlayerHelper;
import com.obmelia.drmagent.internal.network.NetworkSettings;
import com.obmelia.drmagent.internal.pool.ByteArrayObjectPool;
import com.obmelia.drmagent.internal.pool.ByteBufferObjectPool;
import com.obmelia.drmagent.internal.pool.ObjectPool;
import com.obmelia.drmagent.internal.license.RightsAcquirer;
import com.obmelia.drmagent.internal.source.RawDataSource;
import com.obmelia.drmagent.internal.source.hlssource.HlsMediaSource;
import com.obmelia.drmagent.internal.source.mp4.Mp4FileSource;
import com.obmelia.drmagent.internal.source.mp4.Mp4ManifestSource;
import com.obmelia.drmagent.internal.source.hlsparser.HlsManifestParser;
import com.obmelia.drmagent.internal.utils.StreamUtils;
import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentConfiguration;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMAgentListener;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMPurgeOption;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.DomainInformation;
import com.lannebex.drmagent.HDMIControl;
import com.lannebex.drmagent.InstallEntitlementRequest;
import com.lannebex.drmagent.InstallEntitlementResponse;
import com.lannebex.drmagent.MediaManifest;
import com.lannebex.drmagent.SecureDeviceCheckCallback;
import com.lannebex.drmagent.SecureDeviceResult;
import com.lannebex.drmagent.async.DRMContentInitializationListener;
import com.lannebex.drmagent.async.UpdateRevocationDataListener;
import com.lannebex.drmagent.download.DownloadManager;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.entitlements.EntitlementRequest;
import com.lannebex.drmagent.entitlements.EntitlementResponse;
import com.lannebex.drmagent.entitlements.PlayReadyEntitlementDelegate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A standard DRMAgent implementation.
 */
public final class DRMAgentImpl implements DRMAgent {

    /**
     * DRM Agent configuration.
     */
    private DRMAgentConfiguration mConfiguration = new DRMAgentConfiguration();

    /**
     * Initialized flag.
     */
    private boolean mInitialized = false;

    /**
     * Lock for synchronizing access.
     */
    private Lock mInstanceLock = new ReentrantLock();

    /**
     * Download Manager.
     */
    private AgentState mDownloadManager;

    /**
     * Native agent handle.
     */
    private long mNativeHandle;

    /**
     * Device identifier.
     */
    private String mDeviceIdentifier;

    /**
     * Heart-beat scheduler.
     */
    private HeartbeatScheduler mHeartbeatScheduler;

    /**
     * Entitlement delegate.
     */
    private EntitlementDelegate mEntitlementDelegate;

    /**
     * Application main looper handler.
     */
    Handler mMainHandler;
    private DRMAgentListener mListener;

    /**
     * Executor for handling asynchronous calls.
     */
    private ExecutorService mExecutor;

    /**
     * Used HDMI receiver or null if not in use.
     */
    private HdmiReceiver mHdmiReceiver;

    /**
     * Holds the application context rather than the context passed in; it is used for receivers,
     * system services, file paths and analytics.
     */
    Context mContext;

    /**
     * Stays true until the constructor reads the native flag. While it is true,
     * reportAnalyticsEvent returns at once and no startup analytics task is queued.
     */
    private boolean mAnalyticsDisabled = true;

    /**
     * Lazily cached answer of nativeIsVideoMarkEnabled; null means the native layer has not been
     * asked yet.
     */
    private Boolean mVideoMarkEnabled = null;

    /**
     * Taken from the creation request. When it is set, openContent rejects HLS, MP4, PIFF and CFF,
     * and switches hardware DRM on for Smooth Streaming and DASH content that reports support.
     */
    private final boolean mHardwareDrmEnabled;

    /**
     * Builds the agent in a fixed order: static player and network settings, native
     * initialization, optional configuration, cache directory, heartbeat, main handler, executor,
     * then the analytics flag. mInitialized becomes true only after all of these succeed, so an
     * earlier failure leaves the agent unusable.
     */
    public DRMAgentImpl(final DRMAgent.DRMAgentFactory.DRMAgentInstanceCreationRequest p_DRMAgentInstanceCreationRequest) throws DRMAgentException {
        AesCtrUtil.validateNotNull("drmAgentInstanceCreationRequest", p_DRMAgentInstanceCreationRequest);

        try {
            // AesCtrUtil fields are static, so creating an agent resets offline mode and the
            // player type for the whole process; applyConfiguration may turn offline mode on
            // again.
            AesCtrUtil.offlineMode = false;

            // set player type
            AesCtrUtil.playerType = PlayerType.fromMediaPlayer(p_DRMAgentInstanceCreationRequest.getMediaPlayer());

            // setup the context
            final Context context = p_DRMAgentInstanceCreationRequest.getContext();

            // retrieve application context
            mContext = context;

            // be sure we are in application context
            if (mContext != context.getApplicationContext())
                mContext = context.getApplicationContext();

            // setup logging before anything
            DRMAgentLogger.setLogLevel(p_DRMAgentInstanceCreationRequest.getDRMLogLevel());

            new StringBuilder("Initializing DRM systems: ").append(p_DRMAgentInstanceCreationRequest.getDRMSchemes());

            // reset network stuff
            AesCtrUtil.networkSettings = new NetworkSettings();

            // initialize all active systems
            mHardwareDrmEnabled = p_DRMAgentInstanceCreationRequest.alwaysUseHardwareDRM();
            // The scheme list is folded into one integer by DRMScheme.toSingleInteger for the
            // native call. On DRM_DATABASE_KEY_MISMATCH the secure storage is wiped and
            // initialization is retried exactly once. Any other native error is rethrown
            // unchanged. A second mismatch reaches the outer catch, which wipes the storage again
            // before rethrowing.
            try {
                mNativeHandle = DRMAgentNativeBridge.initialize(mContext, p_DRMAgentInstanceCreationRequest.getRuntimeActivationData(), p_DRMAgentInstanceCreationRequest.getDRMLogLevel(),
                        p_DRMAgentInstanceCreationRequest.forceUseDeviceIdentifier(), DRMScheme.toSingleInteger(p_DRMAgentInstanceCreationRequest.getDRMSchemes()), mHardwareDrmEnabled);
            } catch (final DRMAgentException p_DRMAgentException) {
                new StringBuilder("Error caught while initializing DRM: ").append(p_DRMAgentException.getMessage()).append("/")
                        .append(p_DRMAgentException.getDRMError());
                if (p_DRMAgentException.getDRMError() == DRMError.DRM_DATABASE_KEY_MISMATCH) {
                    // database key mismatch, so clear the stored data to get the keys recreated
                    AesCtrUtil.clearSecureStorage(mContext);

                    // now try again one more time
                    mNativeHandle = DRMAgentNativeBridge.initialize(mContext, p_DRMAgentInstanceCreationRequest.getRuntimeActivationData(), p_DRMAgentInstanceCreationRequest.getDRMLogLevel(),
                            p_DRMAgentInstanceCreationRequest.forceUseDeviceIdentifier(), DRMScheme.toSingleInteger(p_DRMAgentInstanceCreationRequest.getDRMSchemes()), mHardwareDrmEnabled);
                } else {
                    throw p_DRMAgentException;
                }
            }

            // A null configuration is allowed. The defaults in mConfiguration are then kept, and
            // applyConfiguration with its cache-path and device-property side effects is skipped.
            if (p_DRMAgentInstanceCreationRequest.getDRMAgentConfiguration() != null) {
                applyConfiguration(p_DRMAgentInstanceCreationRequest.getDRMAgentConfiguration());
            }

            // Publishes the live configuration object itself, so later applyConfiguration changes
            // to mConfiguration are seen through AesCtrUtil.config as well.
            AesCtrUtil.config = mConfiguration;

            // print version info
            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // The memory statistics read from ActivityManager are handed to the native layer along
            // with its version output.
            DRMAgentNativeBridge.printVersionInfo(memoryInfo);

            // generate the device identifier
            mDeviceIdentifier = AesCtrUtil.getDeviceIdentifier(mContext);

            // set default content cache path
            if (mConfiguration.getContentCachePath() == null && mConfiguration.getContentRelativeCachePath() == null)
                mConfiguration.setContentRelativeCachePath("/content-cache");

            // An absolute cache path wins. Otherwise the relative path is appended to the external
            // files directory by string concatenation. For example, ".../files" plus the default
            // "/content-cache" gives ".../files/content-cache", so a relative path needs its
            // leading slash.
            final String contentCachePath = mConfiguration.getContentCachePath() != null ? mConfiguration.getContentCachePath() : mContext.getExternalFilesDir(null) + mConfiguration.getContentRelativeCachePath();

            // create directories if needed
            final File contentCacheDir = new File(contentCachePath);

            if (!contentCacheDir.exists()) {
                new StringBuilder("Creating content cache directory in ").append(contentCacheDir.getPath());
                contentCacheDir.mkdirs();
            }

            // MediaCache keeps its own static copies. cacheEnabled comes from AesCtrUtil, which
            // applyConfiguration sets from CACHE_ENABLED when a configuration was passed.
            // cacheFlag is read from the CACHE_FLAG key and unboxed.
            MediaCache.cacheEnabled = AesCtrUtil.cacheEnabled;
            MediaCache.cachePath = contentCachePath;
            MediaCache.cacheFlag = (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.CacheKeys.CACHE_FLAG);

            // print miscellaneous info
            DRMAgentNativeBridge.printMiscellaneousInfo();

            // These lines run after applyConfiguration, so during construction both timeouts
            // become 15 whatever the configuration said. A later setDRMAgentConfiguration replaces
            // them with the configured values. The additional headers are recomputed here too.
            AesCtrUtil.networkSettings.dataTimeout = 15;
            AesCtrUtil.networkSettings.connectTimeout = 15;
            AesCtrUtil.networkSettings.additionalHeaders = AesCtrUtil.getAdditionalHeaders();

            // setup heartbeat scheduler
            mHeartbeatScheduler = new HeartbeatScheduler();
            // The interval comes from the HEARTBEAT_INTERVAL key and is cast and unboxed, so that
            // key must resolve to a non-null Integer.
            mHeartbeatScheduler.start(mContext, (Integer) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.HEARTBEAT_INTERVAL));

            // keep main handler
            mMainHandler = new Handler(Looper.getMainLooper());

            // init executor with 2 threads
            mExecutor = Executors.newFixedThreadPool(2);

            // retrieve analytics disabled state
            mAnalyticsDisabled = ErrorMapper.toDRMError(nativeIsAnalyticsDisabled()) == DRMError.SUCCESS;

            // mark as initialized
            mInitialized = true;

            // start async security checks if analytics enabled
            if (!mAnalyticsDisabled) {
                // Runs the device security check and startup analytics off the constructing
                // thread. The task waits up to 30 seconds on performSecureDeviceCheck, whose own
                // work is queued on the same two-thread executor. On timeout, refusal or any other
                // failure, a freshly constructed SecureDeviceResult is reported instead.
                mExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        SecureDeviceResult secureDevResult = new SecureDeviceResult();
                        try {
                            secureDevResult = performSecureDeviceCheck(false, null).get(30, TimeUnit.SECONDS);
                        } catch (Exception e) {
                            new StringBuilder("Error while setting results of individual security checks: ")
                                    .append(e.getMessage());
                        }

                        // Both reports use the scheme list captured from the creation request.
                        // getAnalyticsAdditionalParameters reads the configuration as it is when
                        // the task runs.
                        AnalyticsReporter.reportInitialization(mContext, secureDevResult, p_DRMAgentInstanceCreationRequest.getDRMSchemes(), getAnalyticsAdditionalParameters());
                        AnalyticsReporter.reportSecureDeviceResult(mContext, secureDevResult, p_DRMAgentInstanceCreationRequest.getDRMSchemes());
                    }
                });
            }

            new StringBuilder("Successfully initialized DRM systems: ").append(p_DRMAgentInstanceCreationRequest.getDRMSchemes());
        } catch (final DRMAgentException p_DRMAgentException) {
            // Reached for native initialization errors and for any other DRMAgentException thrown
            // later in the constructor. These are rethrown as they are, without calling shutdown.
            if (p_DRMAgentException.getDRMError() == DRMError.DRM_DATABASE_KEY_MISMATCH) {
                // database key mismatch, so clear the stored data to get the keys recreated
                AesCtrUtil.clearSecureStorage(mContext);
            }

            throw p_DRMAgentException;
        } catch (final Exception p_Exception) {
            // shutdown(true) returns at once unless mInitialized is already true, so it tears down
            // only when the failure happened after initialization was marked complete. The
            // exception is then wrapped with GENERAL_DRM_ERROR and kept as the cause.
            shutdown(true);

            throw new DRMAgentException(p_Exception.getMessage(), p_Exception instanceof DRMAgentException ? ((DRMAgentException) p_Exception).getDRMError() : DRMError.GENERAL_DRM_ERROR, p_Exception);
        }
    }

    /**
     * Collects device properties whose key contains "countly.event.additional-parameter" and drops
     * the first 34 characters, the length of that marker. For example, key
     * "countly.event.additional-parameter.region" is stored as ".region", mapped to the value's
     * toString(). A null value would fail on that toString() call.
     */
    final Map<String, String> getAnalyticsAdditionalParameters() {
        final Map<String, String> params = new HashMap<>();

        final Map<String, ?> devProperties = getDRMAgentConfiguration().getDeviceProperties();

        for (final String property : devProperties.keySet()) {
            if (property.contains("countly.event.additional-parameter"))
                params.put(property.substring(34), devProperties.get(property).toString());
        }

        return params;
    }

    /**
     * Registers one HdmiReceiver for a set of HDMI and external-display broadcast actions.
     * Repeated calls do nothing more: the receiver is created and registered only while
     * mHdmiReceiver is null, and the check runs under the instance lock. The agent must be
     * initialized.
     */
    public final void registerHdmiReceiver() {
        AesCtrUtil.validateNotNull("context", mContext);

        mInstanceLock.lock();

        try {
            ensureInitialized();

            if (mHdmiReceiver == null) {
                mHdmiReceiver = new HdmiReceiver();

                // Filter for HDMI intents
                final IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HDMI_PLUGGED");
                filter.addAction("android.intent.action.HDMI_PLUG");
                filter.addAction("com.motorola.intent.action.externaldisplaystate");
                filter.addAction("HDMI_CONNECTED");
                filter.addAction("HDMI_DISCONNECTED");
                filter.addAction("android.intent.action.WIDI_TURNED");

                mContext.registerReceiver(mHdmiReceiver, filter);
            }
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Unregisters and forgets the receiver if one is registered, otherwise does nothing. It takes
     * no lock and checks no initialization, so shutdown can call it while already holding the
     * lock.
     */
    public final void unregisterHdmiReceiver() {
        AesCtrUtil.validateNotNull("context", mContext);

        final HdmiReceiver hdmiReceiver = mHdmiReceiver;

        if (hdmiReceiver != null) {
            mContext.unregisterReceiver(hdmiReceiver);
            mHdmiReceiver = null;
        }
    }

    @Override
    public final void setEntitlementDelegate(final EntitlementDelegate entitlementDelegate) {
        // Sets the agent-wide fallback delegate. Content opened afterwards receives it in
        // configureContent, and installEntitlementSync uses it when a request has no delegate of
        // its own. Content opened earlier keeps the delegate it was given.
        mEntitlementDelegate = entitlementDelegate;
    }

    @Override
    public final Future<InstallEntitlementResponse> installEntitlementAsync(final InstallEntitlementRequest p_InstallEntitlementRequest, final InstallEntitlementCallback p_InstallEntitlementCallback) throws DRMAgentException {
        // Passes -1 as the timeout, the same value the domain join and leave paths use when they
        // install replies.
        return installEntitlementAsync(p_InstallEntitlementRequest, p_InstallEntitlementCallback, -1);
    }

    /**
     * Checks initialization and reports the analytics event synchronously under the lock, then
     * queues installEntitlementSync and returns its Future at once. The callback runs on the
     * executor thread, not the main thread, and only on success. A failure is seen only through
     * Future.get as an ExecutionException.
     */
    public final Future<InstallEntitlementResponse> installEntitlementAsync(final InstallEntitlementRequest p_InstallEntitlementRequest, final InstallEntitlementCallback p_InstallEntitlementCallback, final long timeout) throws DRMAgentException {
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.INSTALL_ENTITLEMENT);

            // submit task
            final Future<InstallEntitlementResponse> results = mExecutor.submit(new Callable<InstallEntitlementResponse>() {
                @Override
                public InstallEntitlementResponse call() throws Exception {
                    // install license
                    final InstallEntitlementResponse installEntitlementResponse = installEntitlementSync(p_InstallEntitlementRequest, timeout);

                    // notify listener
                    if (p_InstallEntitlementCallback != null)
                        p_InstallEntitlementCallback.installEntitlementCompleted(installEntitlementResponse);

                    return installEntitlementResponse;
                }
            });

            // return the future without waiting for the task to be completed
            return results;
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Copies the request stream into a byte array with StreamUtils.copy. PR_INITIATOR requests are
     * parsed as a DomainRequest and dispatched by operation. Every other type goes straight to the
     * native installLicense with the given timeout and custom data. Operations other than the
     * three handled leave the result null. The method takes no lock; it runs on an executor thread
     * or is called directly from joinDomain and leaveDomain.
     */
    public final InstallEntitlementResponse installEntitlementSync(final InstallEntitlementRequest p_InstallEntitlementRequest, final long timeout) {
        AesCtrUtil.validateNotNull("installationEntitlementRequest", p_InstallEntitlementRequest);

        try {
            ensureInitialized();

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamUtils.copy(p_InstallEntitlementRequest.getInputStream(), baos, 0, 16192);

            final byte[] entitlementData = baos.toByteArray();

            new StringBuilder("Installing the license - data length: ").append(entitlementData.length)
                    .append(", DRMEntitlementType: ").append(p_InstallEntitlementRequest.getDRMEntitlementType().name())
                    .append(", request custom data: ").append(p_InstallEntitlementRequest.getCustomData());

            InstallEntitlementResponse ier = null;

            if (p_InstallEntitlementRequest.getDRMEntitlementType() == InstallEntitlementRequest.InstallEntitlementRequestType.PR_INITIATOR) {
                final DomainRequest domainRequest = new DomainRequest(entitlementData);

                PlayReadyEntitlementDelegate entitlementDelegate = null;

                // The request's own delegate is preferred over the agent-wide one. Either must be
                // a PlayReadyEntitlementDelegate; a delegate of another type fails the cast and
                // ends as ENTITLEMENT_PROCESSING_ERROR through the generic catch.
                if (p_InstallEntitlementRequest.getEntitlementDelegate() != null)
                    entitlementDelegate = (PlayReadyEntitlementDelegate) p_InstallEntitlementRequest.getEntitlementDelegate();
                else if (mEntitlementDelegate != null)
                    entitlementDelegate = (PlayReadyEntitlementDelegate) mEntitlementDelegate;

                // Only PR_INITIATOR requests need a delegate. Without one, the call fails with
                // VALIDATION_ENTITLEMENT_DELEGATE_MISSING, which the catch below rethrows
                // unchanged.
                if (entitlementDelegate == null)
                    throw new DRMAgentException("Entitlement delegate is not available", DRMError.VALIDATION_ENTITLEMENT_DELEGATE_MISSING);

                // Join and leave report the DOMAIN event in addition to the INSTALL_ENTITLEMENT
                // event from the async entry point; the web initiator reports nothing extra.
                switch (domainRequest.getOperation()) {
                    case DomainRequest.DomainOperation.WEB_INITIATOR: {
                        ier = processWebInitiator(entitlementDelegate, p_InstallEntitlementRequest, domainRequest);

                        break;
                    }
                    case DomainRequest.DomainOperation.JOIN_DOMAIN: {
                        reportAnalyticsEvent(AnalyticsEvent.DOMAIN);
                        ier = joinDomain(entitlementDelegate, p_InstallEntitlementRequest, domainRequest);

                        break;
                    }
                    case DomainRequest.DomainOperation.LEAVE_DOMAIN: {
                        reportAnalyticsEvent(AnalyticsEvent.DOMAIN);
                        ier = leaveDomain(entitlementDelegate, domainRequest);

                        break;
                    }
                }
            }
            else {
                ier = DRMAgentNativeBridge.installLicense(mNativeHandle, timeout, new ByteArrayInputStream(entitlementData), entitlementData.length, p_InstallEntitlementRequest.getDRMEntitlementType(), p_InstallEntitlementRequest.getCustomData());
            }

            return ier;
        } catch (InterruptedIOException | InterruptedException p_InterruptedEndException) {
            Thread.currentThread().interrupt();
            throw new DRMAgentException("Interrupted while installing entitlement: " + p_InterruptedEndException.getMessage(), DRMError.INTERRUPTED);
        } catch (final IOException p_IOException) {
            throw new DRMAgentException("Error while installing entitlement: " + p_IOException.getMessage(), DRMError.IO_ERROR, p_IOException);
        } catch (final DRMAgentException e) {
            throw e;
        } catch (final Exception p_Exception) {
            // Any other failure, such as the delegate cast above, becomes
            // ENTITLEMENT_PROCESSING_ERROR with its cause kept.
            throw new DRMAgentException("Error while installing entitlement: " + p_Exception.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, p_Exception);
        }
    }

    /**
     * Builds a SOAP fault document holding the service id, optional custom data and redirect URL,
     * and has the native layer turn it into a join challenge. The delegate performs the network
     * exchange. Its response is installed directly on the calling thread. Any failure of that
     * install is reported as a DRMAgentException.
     */
    private InstallEntitlementResponse joinDomain(final PlayReadyEntitlementDelegate p_EntitlementDelegate, final InstallEntitlementRequest p_InstallEntitlementRequest, final DomainRequest p_DomainRequest) {
        // service challenge request structure
        String serviceChalengeRequest =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                        "<soap:Body>" +
                        "<soap:Fault>" +
                        "<faultcode>soap:Server</faultcode>" +
                        "<faultstring>Domain Required</faultstring>" +
                        "<detail>" +
                        "<Exception>" +
                        "<StatusCode>0x8004c605</StatusCode>" +
                        "<ServiceId>%s</ServiceId>" +
                        "%s" + // CustomData
                        "<RedirectUrl>%s</RedirectUrl>" +
                        "</Exception>" +
                        "</detail>" +
                        "</soap:Fault>" +
                        "</soap:Body>" +
                        "</soap:Envelope>";

        // Stays empty when neither the request nor the domain request has custom data, so the %s
        // slot after ServiceId then adds nothing to the document.
        String additionalServiceRequestData = "";

        // apply custom data
        final String customData = p_InstallEntitlementRequest.getCustomData() != null ? p_InstallEntitlementRequest.getCustomData() : p_DomainRequest.getCustomData();

        // construct additional service request data if we have it
        if (customData != null) {
            // Request custom data wins over the domain request's. For example, custom data "abc"
            // becomes "<CustomData>abc</CustomData>" between ServiceId and RedirectUrl.
            // String.format does no XML escaping, so custom data, service id and redirect URL go
            // into the document exactly as given.
            additionalServiceRequestData = String.format("<CustomData>%s</CustomData>", customData);
        }

        // update service challenge request
        serviceChalengeRequest = String.format(serviceChalengeRequest, p_DomainRequest.getServiceId(), additionalServiceRequestData, p_DomainRequest.getRedirectUrl());

        // generate join domain challenge
        final byte[] serviceChalengeRequestBytes = serviceChalengeRequest.getBytes();
        // The native layer also receives the chosen custom data on its own. Its reply supplies
        // both the challenge and the domain controller URL that the delegate is handed.
        final GenerateJoinDomainChallengeResponse join = DRMAgentNativeBridge.generateJoinDomainChallenge(mNativeHandle, new ByteArrayInputStream(serviceChalengeRequestBytes), serviceChalengeRequestBytes.length, customData, null);

        // ask entitlement delegate to join domain
        final EntitlementResponse joinResponse = new EntitlementResponse();
        final DRMError joinError = p_EntitlementDelegate.joinDomain(new EntitlementRequest(join.mDomainControllerURL, join.mChallenge), joinResponse);

        InstallEntitlementResponse ier = null;

        // A delegate error, or a reply without data, is not an exception here; the method simply
        // returns null. A reply is installed recursively as PR_JOIN_DOMAIN_RESPONSE with timeout
        // -1, which takes the native installLicense branch.
        if (joinError == DRMError.SUCCESS && joinResponse.getEntitlementResponseData() != null) {
            try {
                ier = installEntitlementSync(new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_JOIN_DOMAIN_RESPONSE, joinResponse.getEntitlementResponseData()), -1);
            } catch (Exception p_Exception) {
                throw p_Exception instanceof DRMAgentException ? (DRMAgentException) p_Exception : new DRMAgentException("Error while installing join domain response: " + p_Exception.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, p_Exception);
            }
        }

        return ier;
    }

    /**
     * Mirrors joinDomain, but the native challenge is built from the service and account ids, and
     * it is sent to the domain request's redirect URL rather than a URL returned natively. A
     * delegate error or missing reply yields null; a reply is installed as
     * PR_LEAVE_DOMAIN_RESPONSE.
     */
    private InstallEntitlementResponse leaveDomain(final PlayReadyEntitlementDelegate p_EntitlementDelegate, final DomainRequest p_DomainRequest) {
        // generate leave domain challenge
        final GenerateLeaveDomainChallengeResponse challenge = DRMAgentNativeBridge.generateLeaveDomainChallenge(mNativeHandle, p_DomainRequest.getServiceId(), p_DomainRequest.getAccountId());

        // ask entitlement delegate to leave domain
        final EntitlementResponse leaveResponse = new EntitlementResponse();
        final DRMError leaveError = p_EntitlementDelegate.leaveDomain(new EntitlementRequest(p_DomainRequest.getRedirectUrl(), challenge.mChallenge), leaveResponse);

        InstallEntitlementResponse ier = null;

        if (leaveError == DRMError.SUCCESS && leaveResponse.getEntitlementResponseData() != null) {
            try {
                ier = installEntitlementSync(new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_LEAVE_DOMAIN_RESPONSE, leaveResponse.getEntitlementResponseData()), -1);
            } catch (Exception p_Exception) {
                throw p_Exception instanceof DRMAgentException ? (DRMAgentException) p_Exception : new DRMAgentException("Error while installing leave domain response: " + p_Exception.getMessage(), DRMError.ENTITLEMENT_PROCESSING_ERROR, p_Exception);
            }
        }

        return ier;
    }

    /**
     * Turns a web-initiator request into a content rights acquisition. The content header string
     * is encoded as UTF-16LE bytes and opened as raw SMOOTH_STREAMING content with scheme
     * PLAYREADY, blocking on the Future. The content gets the delegate and custom data before
     * RightsAcquirer runs, and the method returns null on success.
     */
    private InstallEntitlementResponse processWebInitiator(final PlayReadyEntitlementDelegate p_EntitlementDelegate, final InstallEntitlementRequest p_InstallEntitlementRequest, final DomainRequest p_DomainRequest) {
        try {
            // apply custom data
            final String customData = p_InstallEntitlementRequest.getCustomData() != null ? p_InstallEntitlementRequest.getCustomData() : p_DomainRequest.getCustomData();

            // create DRM content instance from SmoothStreaming URL
            final DRMContent content = getDRMContentAsync(p_DomainRequest.getContentHeader().getBytes("UTF-16LE"), DRMContentFormat.SMOOTH_STREAMING, DRMScheme.PLAYREADY, null).get();

            // set entitlement delegate
            content.setEntitlementDelegate(p_EntitlementDelegate);

            // set custom data
            content.setCustomData(customData);

            RightsAcquirer.acquireRights((DRMContentImpl) content, p_EntitlementDelegate, content.getAcquireRightsContext());
            return null;
        } catch (final DRMAgentException e) {
            throw e;
        } catch (final Exception p_Exception) {
            // Failures inside the async content creation arrive as ExecutionException, so they are
            // reported here as ENTITLEMENT_PROCESSING_ERROR, and no cause is attached.
            throw new DRMAgentException("Error while processing license acquisition web initiator", DRMError.ENTITLEMENT_PROCESSING_ERROR);
        }
    }

    /**
     * Opens content on the executor with a null scheme, so openContent detects it. The instance
     * lock is held only while submitting; openContent takes it again on the worker thread. The
     * result, or a DRMAgentException, is posted to the listener on the main looper and also
     * returned or rethrown through the Future.
     */
    @Override
    public final Future<DRMContent> getDRMContentAsync(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat, final DRMContentInitializationListener p_DRMContentInitializationListener) {
        mInstanceLock.lock();

        try {
            ensureInitialized();

            return mExecutor.submit(new Callable<DRMContent>() {
                @Override
                public DRMContent call() throws Exception {
                    try {
                        final DRMContent drmContent = openContent(p_DRMContentURI, p_DRMContentFormat, schemeFor(p_DRMContentFormat), null);

                        if (p_DRMContentInitializationListener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_DRMContentInitializationListener.onDRMContentInstanceCreated(drmContent);
                                }
                            });

                        return drmContent;
                    } catch (final DRMAgentException p_DRMAgentException) {
                        if (p_DRMContentInitializationListener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_DRMContentInitializationListener.onError(p_DRMAgentException);
                                }
                            });

                        throw p_DRMAgentException;
                    }
                }
            });
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final DRMContent getDRMContent(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat, final MediaManifest.MediaManifestUpdateListener p_MediaManifestUpdateListener) throws DRMAgentException {
        // Synchronous form of the detecting open: schemeFor yields null for every supported
        // format, and the update listener is passed on.
        return openContent(p_DRMContentURI, p_DRMContentFormat, schemeFor(p_DRMContentFormat), p_MediaManifestUpdateListener);
    }

    /**
     * Returns null, meaning detect the scheme, for each of the six supported formats. Any other
     * value throws IllegalStateException before openContent can report NOT_SUPPORTED.
     */
    private static DRMScheme schemeFor(final DRMContentFormat format) {
        switch (format) {
            case HTTP_LIVE_STREAMING:
            case MP4:
            case PIFF:
            case SMOOTH_STREAMING:
            case MPEG_DASH:
            case CFF:
                return null;
            default:
                throw new IllegalStateException("Unhandled content format: " + format);
        }
    }

    @Override
    public final DRMContent getDRMContent(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat, final DRMScheme p_DRMScheme) throws DRMAgentException {
        // Delegates with no manifest-update listener. The four-argument overload rejects a null
        // scheme, so explicit selection and detection use different entry points.
        return getDRMContent(p_DRMContentURI, p_DRMContentFormat, p_DRMScheme, null);
    }

    /**
     * The switch has no default: the six listed formats return, and every other value falls
     * through to a NOT_SUPPORTED error.
     */
    private static void checkFormatSupported(final DRMContentFormat format) {
        switch (format) {
            case HTTP_LIVE_STREAMING:
            case MP4:
            case PIFF:
            case SMOOTH_STREAMING:
            case MPEG_DASH:
            case CFF:
                return;
        }

        throw new DRMAgentException("Unsupported content format: " + format, DRMError.NOT_SUPPORTED);
    }

    /**
     * Reads the app's targetSdkVersion from the package manager and yields 0 when the app's own
     * package is not found.
     */
    private int getTargetSdkVersion() {
        int targetSdkVersion = 0;

        try {
            targetSdkVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (final PackageManager.NameNotFoundException p_NameNotFoundException) {
            p_NameNotFoundException.getMessage();
        }

        return targetSdkVersion;
    }

    /**
     * Validates arguments and format before locking. Under the lock it reports analytics, runs the
     * native systemShakedown and dispatches by format. Each branch builds a DRMContentImpl with
     * its scheme, DRM headers and media source, then calls configureContent. The lock is held for
     * the whole open, including manifest loading, so other locked calls wait.
     */
    private DRMContent openContent(URI p_DRMContentURI, DRMContentFormat p_DRMContentFormat, DRMScheme p_DRMScheme, MediaManifest.MediaManifestUpdateListener p_MediaManifestUpdateListener) throws DRMAgentException {
        AesCtrUtil.validateNotNull("uri", p_DRMContentURI);
        AesCtrUtil.validateNotNull("drmContentFormat", p_DRMContentFormat);

        checkFormatSupported(p_DRMContentFormat);

        // the target SDK version is only looked up (and not used) for non HTTPS URIs
        if (!AesCtrUtil.isHttpsUri(p_DRMContentURI)) {
            getTargetSdkVersion();
        }

        mInstanceLock.lock();

        DRMContent drmContent = null;

        try {
            ensureInitialized();

            if (!mAnalyticsDisabled) {
                AnalyticsEvent event;

                switch (p_DRMContentFormat) {
                    case HTTP_LIVE_STREAMING:
                        event = AnalyticsEvent.GET_DRM_CONTENT_HLS;
                        break;
                    case MP4:
                        event = AnalyticsEvent.GET_DRM_CONTENT_MP4;
                        break;
                    case PIFF:
                        event = AnalyticsEvent.GET_DRM_CONTENT_PIFF;
                        break;
                    case SMOOTH_STREAMING:
                        event = AnalyticsEvent.GET_DRM_CONTENT_SS;
                        break;
                    case MPEG_DASH:
                        event = AnalyticsEvent.GET_DRM_CONTENT_DASH;
                        break;
                    case CFF:
                        event = AnalyticsEvent.GET_DRM_CONTENT_CFF;
                        break;
                    default:
                        event = AnalyticsEvent.GET_DRM_CONTENT_UNKNOWN;
                        break;
                }

                reportAnalyticsEvent(event);
            }

            // Runs before any content is built, for every format; the raw-byte path calls it as
            // well.
            DRMAgentNativeBridge.systemShakedown();

            new StringBuilder("Creating DRM content instance from URI: ").append(p_DRMContentURI);
            new StringBuilder("DRM content format: ").append(p_DRMContentFormat);
            new StringBuilder("DRM scheme: ").append(p_DRMScheme);

            // stats
            final long startTime = System.currentTimeMillis();
            // Remains false only when the branch completes, so the elapsed time in the finally
            // block is measured for successful opens only.
            boolean error = false;

            try {
                switch (p_DRMContentFormat) {
                    case HTTP_LIVE_STREAMING: {
                        // HLS needs a URI that AesCtrUtil.isHttpUri accepts; otherwise the open
                        // fails with INVALID_STATE.
                        checkHttpUri(p_DRMContentURI, p_DRMContentFormat);

                        if (mHardwareDrmEnabled)   // Hardware DRM not supported by this content format.
                            throw new DRMAgentException("Hardware DRM for HLS content is not supported!", DRMError.UNEXPECTED_CONTENT_ERROR);

                        // A scheme passed by the caller is kept. Otherwise, after the
                        // sub-manifests are loaded, it becomes PLAYREADY when the parser reports
                        // protection and CLEARTEXT when it does not.
                        DRMScheme drmScheme = p_DRMScheme;
                        final URL url = p_DRMContentURI.toURL();
                        final HlsManifestParser manifestParser = new HlsManifestParser(url);
                        // Each of the three parser options is cast and unboxed from a
                        // configuration value, so each key must resolve to a non-null value of
                        // that type.
                        manifestParser.setIncludeNonPlayReadyHeaders((Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ContentKeys.INCLUDE_NON_PLAYREADY_HEADERS));
                        manifestParser.setLogLevel((Integer) ConfigurationHelper.getValue(ConfigurationHelper.LoggingKeys.LEVEL));
                        manifestParser.setDumpManifest((Boolean) ConfigurationHelper.getValue(ConfigurationHelper.LoggingKeys.ManifestKeys.DUMP));

                        final KeyExtensionManager keManager = new KeyExtensionManager();
                        final KeyExtensionCollector keyExtensionCollector = new KeyExtensionCollector();

                        // The collector is attached before loadSubManifests, and hasKeyExtensions
                        // is consulted only after loading.
                        manifestParser.setKeyExtensionCollector(keyExtensionCollector);

                        //Download all sub-manifests
                        manifestParser.loadSubManifests();

                        // DRM scheme.
                        if (drmScheme == null) {
                            drmScheme = manifestParser.isPlayReadyProtected() ? DRMScheme.PLAYREADY : DRMScheme.CLEARTEXT;
                        }
                        new StringBuilder("Resolved DRM scheme: ").append(drmScheme);

                        DRMContentImpl drmContentInstance;
                        // With key extensions, a KeyExtensionManager gets the extension type and
                        // collected key infos, and HlsMediaSource is built with it. Without them,
                        // HlsMediaSource gets null and one DRM header comes from the parser unless
                        // the scheme is CLEARTEXT.
                        if (keyExtensionCollector.hasKeyExtensions()) {
                            // key extensions were found, so set up a KeyExtensionManager
                            final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
                            URL playlistUrl = null;
                            // For player types that are not native, the content URI becomes the
                            // parser's playlist URL when one is returned; native players keep the
                            // caller's URI.
                            if (!PlayerType.isNativePlayerType(AesCtrUtil.getPlayerType())) {
                                playlistUrl = manifestParser.getPlaylistUrl();
                            }

                            final KeyExtensionManager.EncryptionScheme keyExtensionType = keyExtensionCollector.getKeyExtensionType();
                            if (keyExtensionType == KeyExtensionManager.EncryptionScheme.MS_PR_HLS) {
                                // Only MS_PR_HLS extensions contribute a DRM header, read from one
                                // fixed entry of the collected map. If that entry is missing, the
                                // header list stays empty.
                                final KeyExtensionRecord.KeyExtensionData keyExtensionData = (KeyExtensionRecord.KeyExtensionData) keyExtensionCollector.getKeyExtensions().get("00000000-0000-0000-0000-000000000000");
                                if (keyExtensionData != null)
                                    drmHeaderInfos.add(new DRMHeaderInfo(keyExtensionData.header));
                            }

                            // setup key extension manager
                            keManager.setExtensionType(keyExtensionType);
                            keManager.setKeyInfos(keyExtensionCollector.getKeyExtensions());

                            // create DRM content instance
                            drmContentInstance = new DRMContentImpl(playlistUrl != null ? playlistUrl.toURI() : p_DRMContentURI, drmScheme, p_DRMContentFormat, drmHeaderInfos);

                            drmContentInstance.setKeyExtensionManager(keManager);

                            final HlsMediaSource mediaSource = new HlsMediaSource(manifestParser, keManager);
                            drmContentInstance.setMediaManifest(mediaSource);

                            // configure
                            configureContent(drmContentInstance);
                        } else {
                            // no key extension, so handle content as a standard cleartext or encrypted with DRM
                            final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
                            if (drmScheme != DRMScheme.CLEARTEXT) {
                                drmHeaderInfos.add(new DRMHeaderInfo(manifestParser.getDRMHeader(drmScheme)));
                            }

                            // create DRM content instance
                            drmContentInstance = new DRMContentImpl(p_DRMContentURI, drmScheme, p_DRMContentFormat, drmHeaderInfos);

                            final HlsMediaSource hlsMediaSource = new HlsMediaSource(manifestParser, null);
                            drmContentInstance.setMediaManifest(hlsMediaSource);

                            // configure
                            configureContent(drmContentInstance);
                        }

                        drmContent = drmContentInstance;

                        break;
                    }

                    case MP4: {
                        if (mHardwareDrmEnabled)   // Hardware DRM not supported by this content format.
                            throw new DRMAgentException("Hardware DRM for MP4 content is not supported!", DRMError.UNEXPECTED_CONTENT_ERROR);

                        boolean exists = true;
                        // Only non-HTTP URIs are checked locally. A URI with no scheme, or the
                        // "file" scheme, must name an existing readable file, else
                        // IO_FILE_NOT_FOUND. Any other scheme is INVALID_STATE. HTTP URIs are not
                        // probed here.
                        if (!AesCtrUtil.isHttpUri(p_DRMContentURI)) {
                            // honor file:// scheme even for !AndroidPlayer
                            if (p_DRMContentURI.getScheme() == null || "file".equals(p_DRMContentURI.getScheme())) {
                                final File file = new File(p_DRMContentURI.getPath());
                                if (!file.exists() || !file.canRead())
                                    exists = false;
                            } else {
                                throw new DRMAgentException("URI specified by '" + p_DRMContentURI + "' is not a valid file based URI as required by " + p_DRMContentFormat, DRMError.INVALID_STATE);
                            }
                        }

                        if (!exists) {
                            new StringBuilder("Content not found: ").append(p_DRMContentURI);
                            throw new DRMAgentException("Content not found : " + p_DRMContentURI.getPath(), DRMError.IO_FILE_NOT_FOUND);
                        }

                        // MP4 content is always CLEARTEXT with no DRM headers, whatever scheme the
                        // caller passed.
                        final DRMContentImpl drmContentInstance = new DRMContentImpl(p_DRMContentURI, DRMScheme.CLEARTEXT, p_DRMContentFormat, Collections.<DRMHeaderInfo>emptyList());
                        final Mp4FileSource mediaSource = new Mp4FileSource();
                        drmContentInstance.setMediaManifest(mediaSource);

                        // configure
                        configureContent(drmContentInstance);
                        drmContent = drmContentInstance;

                        break;
                    }

                    case PIFF:
                    case CFF: {
                        if (mHardwareDrmEnabled)   // Hardware DRM not supported by this content format.
                            throw new DRMAgentException("Hardware DRM for PIFF/CFF contents is not supported!", DRMError.UNEXPECTED_CONTENT_ERROR);

                        DRMScheme drmScheme = p_DRMScheme;
                        final boolean includeNonPlayReadyHeaders = (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ContentKeys.INCLUDE_NON_PLAYREADY_HEADERS);
                        // CFF is refused for PlayerType.NEXPLAYER before the native manifest is
                        // built; PIFF is still allowed for that player.
                        if (AesCtrUtil.getPlayerType() == PlayerType.NEXPLAYER && p_DRMContentFormat == DRMContentFormat.CFF)
                            throw new DRMAgentException("NexPlayer does not support CFF contents", DRMError.NOT_SUPPORTED);

                        // The manifest is created natively with the current cache flag and header
                        // option. When no scheme was given, isProtected picks PLAYREADY or
                        // CLEARTEXT, and CLEARTEXT content gets an empty header list.
                        final MP4Manifest manifest = MP4NativeBridge.createManifest(p_DRMContentURI, p_DRMContentFormat, AesCtrUtil.cacheEnabled, includeNonPlayReadyHeaders);

                        if (drmScheme == null) {
                            // We don't know the DRM scheme, use the presence of DRM headers to determine it,
                            // or default to CLEARTEXT of none are present.
                            drmScheme = manifest.isProtected() ? DRMScheme.PLAYREADY : DRMScheme.CLEARTEXT;
                        }

                        final List<DRMHeaderInfo> drmHeaderInfos = drmScheme == DRMScheme.CLEARTEXT ? Collections.<DRMHeaderInfo>emptyList() : manifest.getDRMHeaderInfos();
                        // The player type is checked against the client manifest before the
                        // content object is created.
                        NativePlayerHelper.verifySupport(AesCtrUtil.getPlayerType(), manifest.getClientManifest());

                        final DRMContentImpl drmContentInstance = new DRMContentImpl(p_DRMContentURI, drmScheme, p_DRMContentFormat, drmHeaderInfos);
                        final Mp4ManifestSource mediaSource = new Mp4ManifestSource(manifest);
                        drmContentInstance.setMediaManifest(mediaSource);

                        // The update listener is called synchronously, before configureContent.
                        // During that callback the content has no agent, delegate, session ID or
                        // player type yet. DASH uses the same order; Smooth Streaming configures
                        // first.
                        if (p_MediaManifestUpdateListener != null) {
                            // set media manifest update listener if we have one
                            drmContentInstance.setMediaManifestUpdateListener(p_MediaManifestUpdateListener);

                            p_MediaManifestUpdateListener.onMediaManifestUpdate(drmContentInstance, drmContentInstance.getMediaManifest());
                        }

                        // configure
                        configureContent(drmContentInstance);

                        drmContent = drmContentInstance;

                        break;
                    }

                    case SMOOTH_STREAMING: {
                        checkHttpUri(p_DRMContentURI, p_DRMContentFormat);

                        drmContent = openSmoothStreaming(p_DRMContentURI, p_DRMContentFormat, p_DRMScheme, p_MediaManifestUpdateListener);

                        // Unlike HLS, MP4 and PIFF/CFF, Smooth Streaming and DASH do not fail when
                        // the agent has hardware DRM set. It is switched on only when the content
                        // reports support.
                        if (drmContent.isHardwareDRMSupported() && mHardwareDrmEnabled)
                            drmContent.enableHardwareDRM(true);

                        break;
                    }

                    case MPEG_DASH: {
                        checkHttpUri(p_DRMContentURI, p_DRMContentFormat);

                        drmContent = openDash(p_DRMContentURI, p_DRMContentFormat, p_DRMScheme, p_MediaManifestUpdateListener);

                        if (drmContent.isHardwareDRMSupported() && mHardwareDrmEnabled)
                            drmContent.enableHardwareDRM(true);

                        break;
                    }

                    default:
                        throw new DRMAgentException("Unhandled content format: " + p_DRMContentFormat, DRMError.NOT_SUPPORTED);
                }
            } catch (final DRMAgentException p_DRMAgentException) {
                error = true;
                p_DRMAgentException.getMessage();

                throw p_DRMAgentException;
            } catch (final Exception p_Exception) {
                error = true;
                p_Exception.getMessage();

                throw new DRMAgentException(p_Exception.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, p_Exception);
            } finally {
                if (!error) {
                    final long time = System.currentTimeMillis() - startTime;

                    new StringBuilder("Content opened in ").append(time).append(" millisecond(s)");
                }
            }
        } finally {
            mInstanceLock.unlock();
        }

        return drmContent;
    }

    /**
     * Drops the event when analytics is disabled; otherwise sends it with the application context.
     */
    private void reportAnalyticsEvent(final AnalyticsEvent p_AnalyticsEvent) {
        if (mAnalyticsDisabled)
            return;

        AnalyticsReporter.reportEvent(mContext, p_AnalyticsEvent);
    }

    @Override
    public final DRMContent getDRMContent(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat, final DRMScheme p_DRMScheme, final MediaManifest.MediaManifestUpdateListener p_MediaManifestUpdateListener) throws DRMAgentException {
        // This overload requires an explicit scheme; callers that want detection use the overloads
        // that pass null.
        AesCtrUtil.validateNotNull("drmScheme", p_DRMScheme);

        return openContent(p_DRMContentURI, p_DRMContentFormat, p_DRMScheme, p_MediaManifestUpdateListener);
    }

    /**
     * Raw-byte content. The format and initialization checks run synchronously, so an unsupported
     * format throws from this call, while construction runs on the executor. The scheme is used as
     * given, with no detection and no analytics event. Unlike the URI path, every failure, not
     * only DRMAgentException, goes to onError on the main looper before being rethrown into the
     * Future.
     */
    @Override
    public final Future<DRMContent> getDRMContentAsync(final byte[] rawContent, final DRMContentFormat drmContentFormat, final DRMScheme p_DRMScheme, final DRMContentInitializationListener p_DRMContentInitializationListener) {
        mInstanceLock.lock();

        try {
            checkFormatSupported(drmContentFormat);
            ensureInitialized();

            return mExecutor.submit(new Callable<DRMContent>() {
                @Override
                public DRMContent call() throws Exception {
                    DRMContent drmContent = null;

                    try {
                        DRMAgentNativeBridge.systemShakedown();

                        new StringBuilder("DRM content format: ").append(drmContentFormat);
                        new StringBuilder("DRM scheme: ").append(p_DRMScheme);

                        final DRMContentImpl drmContentInstance = new DRMContentImpl(drmContentFormat, p_DRMScheme, rawContent);
                        final RawDataSource mediaSource = new RawDataSource();
                        drmContentInstance.setMediaManifest(mediaSource);

                        // configure
                        configureContent(drmContentInstance);
                        drmContent = drmContentInstance;

                        if (p_DRMContentInitializationListener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_DRMContentInitializationListener.onDRMContentInstanceCreated(drmContentInstance);
                                }
                            });

                        return drmContent;
                    } catch (final DRMAgentException p_DRMAgentException) {
                        if (p_DRMContentInitializationListener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_DRMContentInitializationListener.onError(p_DRMAgentException);
                                }
                            });

                        throw p_DRMAgentException;
                    } catch (final Exception exception) {
                        if (p_DRMContentInitializationListener != null)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_DRMContentInitializationListener.onError(exception);
                                }
                            });

                        throw exception;
                    }
                }
            });
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Throws INVALID_STATE when AesCtrUtil.isHttpUri rejects the URI, for example a local path
     * given for a streaming format.
     */
    private static void checkHttpUri(URI uri, DRMContentFormat drmContentFormat) {
        if (!AesCtrUtil.isHttpUri(uri)) {
            throw new DRMAgentException("URI specified by '" + uri + "' is not HTTP as required by " + drmContentFormat, DRMError.INVALID_STATE);
        }
    }

    /**
     * Loads the manifest once, checks player support, resolves the scheme from isProtected when
     * none was given, and adds the manifest's DRM header unless the scheme is CLEARTEXT.
     * configureContent runs before the media source and update listener are set. Non-DRM failures
     * become MEDIA_DESCRIPTOR_PARSE_ERROR without a cause attached.
     */
    private DRMContent openSmoothStreaming(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat,
                                           final DRMScheme p_DRMScheme,
                                           final MediaManifest.MediaManifestUpdateListener p_MediaManifestUpdateListener) throws Exception {
        try {
            DRMScheme drmScheme = p_DRMScheme;

            final URL manifestUrl = p_DRMContentURI.toURL();

            final ManifestLoader manifestLoader = ManifestLoader.load(manifestUrl, (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ContentKeys.INCLUDE_NON_PLAYREADY_HEADERS));
            NativePlayerHelper.verifySupport(AesCtrUtil.getPlayerType(), manifestLoader);

            // Determine the DRM scheme that should be used if none was specified.
            if (drmScheme == null) {
                // We don't know the DRM scheme to use, use the presence of DRM headers to determine it,
                // or default to CLEARTEXT if no DRM headers are present.
                drmScheme = manifestLoader.isProtected() ? DRMScheme.PLAYREADY : DRMScheme.CLEARTEXT;
            }

            final List<DRMHeaderInfo> drmHeaderInfos = new ArrayList<DRMHeaderInfo>();
            if (drmScheme != DRMScheme.CLEARTEXT)
                drmHeaderInfos.add(new DRMHeaderInfo(manifestLoader.getDRMHeader()));

            final DRMContentImpl drmContentInstance = new DRMContentImpl(p_DRMContentURI, drmScheme, p_DRMContentFormat, drmHeaderInfos);
            configureContent(drmContentInstance);

            final ManifestSource playerSource = new ManifestSource(manifestLoader);
            drmContentInstance.setMediaManifest(playerSource);

            if (p_MediaManifestUpdateListener != null) {
                // set media manifest update listener if we have one
                drmContentInstance.setMediaManifestUpdateListener(p_MediaManifestUpdateListener);

                p_MediaManifestUpdateListener.onMediaManifestUpdate(drmContentInstance, drmContentInstance.getMediaManifest());
            }

            return drmContentInstance;
        } catch (final DRMAgentException p_DRMAgentException) {
            throw p_DRMAgentException;
        } catch (final Exception p_Exception) {
            new StringBuilder("Error while retrieving/parsing manifest: ").append(p_Exception.getMessage());
            throw new DRMAgentException("Error while retrieving/parsing manifest: " + p_Exception.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
    }

    /**
     * Checks by name that the two classes DASH handling needs can be loaded. If either is missing,
     * DASH content is refused with NOT_SUPPORTED up front instead of failing later while loading
     * classes.
     */
    private static boolean isDashAvailable() {
        try {
            // Ensure that the class hierarchy needed for DASH is present.
            Class.forName("com.obmelia.drmagent.internal.dash.exoplayer.DashUtils");
            Class.forName("com.lannebex.android.xoplayer.source.dash.manifest.DashManifest");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Refuses PlayerType.NEXPLAYER and missing DASH classes up front. The manifest is loaded once
     * with the requested scheme to learn the available schemes. Then a header is loaded for each
     * scheme and stored in a map, with CLEARTEXT mapped to an empty list. Exceptions are not
     * wrapped here; openContent does that.
     */
    private DRMContent openDash(final URI p_DRMContentURI, final DRMContentFormat p_DRMContentFormat, final DRMScheme p_DRMScheme, final MediaManifest.MediaManifestUpdateListener p_MediaManifestUpdateListener) throws Exception {
        if (AesCtrUtil.getPlayerType() == PlayerType.NEXPLAYER)
            throw new DRMAgentException("NexPlayer does not support DASH content", DRMError.NOT_SUPPORTED);

        if (!isDashAvailable())
            throw new DRMAgentException("Could not find the necessary classes to handle MPEG-DASH, please check your configuration", DRMError.NOT_SUPPORTED);

        final boolean includeNonPlayReadyHeaders = (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ContentKeys.INCLUDE_NON_PLAYREADY_HEADERS);

        // Prepare DRM headers based on the scheme(s).
        final DashLoader dashLoader = DashLoader.load(p_DRMContentURI.toURL(), includeNonPlayReadyHeaders, p_DRMScheme);

        // DrmHeaderInfos for each available scheme.
        final List<DRMScheme> availableDrmSchemes = dashLoader.getDRMSchemes();
        final Map<DRMScheme, List<DRMHeaderInfo>> dashProtectionData = new HashMap<DRMScheme, List<DRMHeaderInfo>>();

        // Loop through each available DRMScheme and add the ProtectionData to the ProtectionData map.
        for (DRMScheme drmScheme : availableDrmSchemes) {
            final List<DRMHeaderInfo> drmHeaderInfoList = new ArrayList<DRMHeaderInfo>();

            final byte[] drmHeader = DashLoader.loadDRMHeader(p_DRMContentURI.toURL(), includeNonPlayReadyHeaders, drmScheme);

            if (drmScheme != DRMScheme.CLEARTEXT) {
                // The hex and text dumps of each header are built only when verbose logging is
                // enabled.
                if (DRMAgentLogger.isLoggableV()) {
                    new StringBuilder().append(p_DRMContentURI).append(" ").append(drmScheme).append(" protected header HEX: ")
                            .append(AesCtrUtil.toHex(drmHeader));
                    new StringBuilder().append(p_DRMContentURI).append(" ").append(drmScheme).append(" protected header TXT: ")
                            .append(AesCtrUtil.toText(drmHeader));
                }

                drmHeaderInfoList.add(new DRMHeaderInfo(drmHeader));
            }

            dashProtectionData.put(drmScheme, drmHeaderInfoList);
        }

        final DRMContentImpl drmContentInstance = new DRMContentImpl(p_DRMContentURI, p_DRMContentFormat, availableDrmSchemes, dashProtectionData);

        drmContentInstance.setMediaManifest(DashLoader.createSource(drmContentInstance, dashLoader));

        if (p_MediaManifestUpdateListener != null) {
            // set media manifest update listener if we have one
            drmContentInstance.setMediaManifestUpdateListener(p_MediaManifestUpdateListener);

            p_MediaManifestUpdateListener.onMediaManifestUpdate(drmContentInstance, drmContentInstance.getMediaManifest());
        }

        // configure
        configureContent(drmContentInstance);

        return drmContentInstance;
    }

    /**
     * Gives each content a back reference to this agent, the current agent-wide delegate, a new
     * random session UUID and the process-wide player type. A delegate set later does not reach
     * content configured before.
     */
    private void configureContent(final DRMContentImpl drmContent) {
        drmContent.setDrmAgent(this);
        drmContent.setEntitlementDelegate(mEntitlementDelegate);
        drmContent.setSessionID(UUID.randomUUID());
        drmContent.setPlayerType(AesCtrUtil.getPlayerType());
    }

    @Override
    public final void cleanup(final DRMPurgeOption p_DRMPurgeOption) throws DRMAgentException {
        // ALL resets the native license store, clears the media cache and releases pooled objects.
        // LICENSES, CACHED_MEDIA and POOLED_OBJECT_INSTANCES each do one of those steps, and
        // EXPIRED_LICENSES asks the native store to clean up. Any other option does nothing. Runs
        // under the lock and needs an initialized agent.
        AesCtrUtil.validateNotNull("drmPurgeOption", p_DRMPurgeOption);

        mInstanceLock.lock();

        try {
            ensureInitialized();

            switch (p_DRMPurgeOption) {
                case ALL: {
                    DRMAgentNativeBridge.databaseStoreReset(null);
                    MediaCache.clear();
                    ObjectPool.releaseAllInstances();

                    break;
                }

                case EXPIRED_LICENSES: {
                    DRMAgentNativeBridge.databaseStoreCleanup();

                    break;
                }

                case CACHED_MEDIA: {
                    MediaCache.clear();

                    break;
                }

                case POOLED_OBJECT_INSTANCES: {
                    ObjectPool.releaseAllInstances();

                    break;
                }

                case LICENSES: {
                    DRMAgentNativeBridge.databaseStoreReset(null);

                    break;
                }
            }
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final void setDRMAgentConfiguration(final DRMAgentConfiguration p_DRMAgentConfiguration) {
        // Unlike the constructor path, this needs an initialized agent and holds the lock. If
        // applyConfiguration throws on an unusable cache path, the settings it changed before that
        // point stay applied.
        mInstanceLock.lock();

        try {
            ensureInitialized();
            applyConfiguration(p_DRMAgentConfiguration);
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Copies selected fields into mConfiguration and pushes values into static holders in
     * AesCtrUtil, MediaCache, MP4NativeBridge and the object pools. Device properties come first,
     * then network, proxy, cache, MP4 and pool values read through ConfigurationHelper, and the
     * cache path last. NumSecondsToIgnoreSameError is not copied from the argument.
     */
    private void applyConfiguration(final DRMAgentConfiguration p_DRMAgentConfiguration) {
        AesCtrUtil.validateNotNull("drmAgentConfiguration", p_DRMAgentConfiguration);

        // apply device properties
        AesCtrUtil.applyDeviceProperties(p_DRMAgentConfiguration.getDeviceProperties());

        // update configuration
        mConfiguration.setDeviceProperties(p_DRMAgentConfiguration.getDeviceProperties());
        mConfiguration.setHttpConnectionHelper(p_DRMAgentConfiguration.getHttpConnectionHelper());
        mConfiguration.setHttpConnectionTimeout(p_DRMAgentConfiguration.getHttpConnectionTimeout());
        mConfiguration.setHttpConnectionDataTimeout(p_DRMAgentConfiguration.getHttpConnectionDataTimeout());
        mConfiguration.setHttpsTrustAllSSLCertificates(p_DRMAgentConfiguration.isHttpsTrustAllSSLCertificates());
        mConfiguration.setUserAgent(p_DRMAgentConfiguration.getUserAgent());
        mConfiguration.setJoinDomainFriendlyName(p_DRMAgentConfiguration.getJoinDomainFriendlyName());
        mConfiguration.setAnalytics(p_DRMAgentConfiguration.getAnalyticsServerURL(), p_DRMAgentConfiguration.getAnalyticsSubscriberID());  // Update the analytics config.
        mConfiguration.setOfflineMode(p_DRMAgentConfiguration.isOfflineMode());
        // Offline mode is kept both in mConfiguration and in the static AesCtrUtil flag, which the
        // constructor resets to false.
        AesCtrUtil.offlineMode = p_DRMAgentConfiguration.isOfflineMode();

        mConfiguration.setAcceptUnsupportedByteRangeServers(p_DRMAgentConfiguration.isAcceptUnsupportedByteRangeServers());
        AesCtrUtil.networkSettings.acceptUnsupportedByteRangeServers = p_DRMAgentConfiguration.isAcceptUnsupportedByteRangeServers();

        // update network settings
        AesCtrUtil.proxyHelper = p_DRMAgentConfiguration.getHttpConnectionHelper();
        // The connection helper also serves as the proxy setting, and getDRMAgentConfiguration
        // reports AesCtrUtil.proxyHelper in preference to the stored value.
        AesCtrUtil.networkSettings.proxy = AesCtrUtil.proxyHelper;
        AesCtrUtil.networkSettings.connectTimeout = p_DRMAgentConfiguration.getHttpConnectionTimeout();
        AesCtrUtil.networkSettings.dataTimeout = p_DRMAgentConfiguration.getHttpConnectionDataTimeout();
        AesCtrUtil.networkSettings.additionalHeaders = AesCtrUtil.getAdditionalHeaders();

        // configure proxy configuration
        AesCtrUtil.proxyConfig = null;

        // proxyConfig was cleared just above and is rebuilt only when both host and port keys are
        // configured; with just one of them, no proxy is set.
        if (ConfigurationHelper.isConfigured(ConfigurationHelper.GeneralKeys.ProxyKeys.HOST) && ConfigurationHelper.isConfigured(ConfigurationHelper.GeneralKeys.ProxyKeys.PORT)) {
            AesCtrUtil.proxyConfig = new NetworkSettings.ProxyConfig((String) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ProxyKeys.HOST), (Integer) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.ProxyKeys.PORT));

            new StringBuilder("Proxy configuration received: ").append(AesCtrUtil.proxyConfig);
        }

        // configure cache settings
        final Boolean cacheEnabled = (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.CACHE_ENABLED);
        // AesCtrUtil and MediaCache get the same cache flag, and the PIFF/CFF path passes
        // AesCtrUtil.cacheEnabled to MP4NativeBridge.createManifest.
        AesCtrUtil.cacheEnabled = cacheEnabled;
        MediaCache.cacheEnabled = cacheEnabled;

        // configure nativeplayer settings
        MP4NativeBridge.mode = (Integer) ConfigurationHelper.getValue(ConfigurationHelper.Mp4Keys.MODE);

        // On API 21 and newer, a configured MP4 mode of 0 is replaced by 3. For example, mode 0 on
        // API 24 becomes 3, while mode 1, or any mode below API 21, is kept.
        if (Build.VERSION.SDK_INT >= 21 && MP4NativeBridge.mode == 0)
            MP4NativeBridge.mode = 3;

        MP4NativeBridge.flag = (Boolean) ConfigurationHelper.getValue(ConfigurationHelper.Mp4Keys.FLAG);

        // configure object pools instances
        ByteBufferObjectPool.defaultCapacity = (Integer) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.PoolKeys.BYTE_BUFFER_POOL_CAPACITY);
        ByteArrayObjectPool.defaultCapacity = (Integer) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.PoolKeys.BYTE_ARRAY_POOL_CAPACITY);

        // change content cache path if needed
        String newCachePath = null;

        // Both paths are computed the same way: the absolute path if set, else the external files
        // dir plus the relative path. For example, current "/content-cache" and new "/cache2"
        // differ, so ".../files/cache2" is created or checked, then stored and given to
        // MediaCache. Equal paths change nothing.
        if (p_DRMAgentConfiguration.getContentCachePath() == null) {
            // setup relative path
            newCachePath = mContext.getExternalFilesDir(null) + p_DRMAgentConfiguration.getContentRelativeCachePath();
        } else {
            // setup absolute path
            newCachePath = p_DRMAgentConfiguration.getContentCachePath();
        }

        String currentPath = null;

        if (mConfiguration.getContentCachePath() == null) {
            currentPath = mContext.getExternalFilesDir(null) + mConfiguration.getContentRelativeCachePath();
        }
        else {
            currentPath = mConfiguration.getContentCachePath();
        }

        // If the new directory cannot be created, or exists without read and write access,
        // IO_FILE_ACCESS_DENIED is thrown after every earlier setting in this method has already
        // been applied.
        if (newCachePath != null && !newCachePath.equals(currentPath)) {
            final File file = new File(newCachePath);

            if (!file.exists()) {
                if (!file.mkdirs()) {
                    final String errorMessage = "New path " + newCachePath + " seems not writeable, could not create cache directory";

                    new StringBuilder(errorMessage);

                    throw new DRMAgentException(errorMessage, DRMError.IO_FILE_ACCESS_DENIED);
                }
            } else {
                if (file.canRead() == false || file.canWrite() == false) {
                    final String errorMessage = "New path " + newCachePath + " seems not writeable, could not create cache directory";

                    new StringBuilder(errorMessage);

                    throw new DRMAgentException(errorMessage, DRMError.IO_FILE_ACCESS_DENIED);
                }
            }

            // setup new path
            if (p_DRMAgentConfiguration.getContentCachePath() != null) {
                mConfiguration.setContentCachePath(newCachePath);
            }
            else {
                mConfiguration.setContentRelativeCachePath(p_DRMAgentConfiguration.getContentRelativeCachePath());
            }

            MediaCache.cachePath = newCachePath;
        }

        // player type check for platforms older than Ice Cream Sandwich (result not used)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            PlayerType.isNativePlayerType(AesCtrUtil.getPlayerType());

        // method name logging preference updated
        DRMAgentLogger.setLogClassMethodNames((Boolean) ConfigurationHelper.getValue(ConfigurationHelper.GeneralKeys.LOG_CLASS_METHOD_NAMES));

        new StringBuilder("Updated configuration: ").append(mConfiguration);
    }

    @Override
    public final DRMAgentConfiguration getDRMAgentConfiguration() {
        // Returns a new object filled from mConfiguration, so changes to it have no effect until
        // it is passed back to setDRMAgentConfiguration. Takes no lock and also works after
        // shutdown.
        final DRMAgentConfiguration drmAgentConfiguration = new DRMAgentConfiguration();

        // copy the configuration items into a new instance
        drmAgentConfiguration.setHttpConnectionHelper(AesCtrUtil.proxyHelper != null ? AesCtrUtil.proxyHelper : mConfiguration.getHttpConnectionHelper());
        drmAgentConfiguration.setUserAgent(mConfiguration.getUserAgent());
        drmAgentConfiguration.setContentRelativeCachePath(mConfiguration.getContentRelativeCachePath());
        drmAgentConfiguration.setContentCachePath(mConfiguration.getContentCachePath());
        drmAgentConfiguration.setNumSecondsToIgnoreSameError(mConfiguration.getNumSecondsToIgnoreSameError());
        drmAgentConfiguration.setJoinDomainFriendlyName(mConfiguration.getJoinDomainFriendlyName());
        drmAgentConfiguration.setDeviceProperties(mConfiguration.getDeviceProperties());
        drmAgentConfiguration.setHttpsTrustAllSSLCertificates(mConfiguration.isHttpsTrustAllSSLCertificates());
        drmAgentConfiguration.setOfflineMode(mConfiguration.isOfflineMode());
        drmAgentConfiguration.setHttpConnectionDataTimeout(mConfiguration.getHttpConnectionDataTimeout());
        drmAgentConfiguration.setHttpConnectionTimeout(mConfiguration.getHttpConnectionTimeout());
        drmAgentConfiguration.setAcceptUnsupportedByteRangeServers(mConfiguration.isAcceptUnsupportedByteRangeServers());
        drmAgentConfiguration.setAnalytics(mConfiguration.getAnalyticsServerURL(), mConfiguration.getAnalyticsSubscriberID());  // Update the analytics config.

        return drmAgentConfiguration;
    }

    @Override
    public final UUID getPlayReadyDeviceID() {
        // Asks the native bridge directly, with no lock and no initialization check.
        return DRMAgentNativeBridge.getPlayReadyDeviceID();
    }

    private void ensureInitialized() {
        // Used by almost every public call. shutdown clears mInitialized, which makes this throw
        // INVALID_STATE.
        if (mInitialized == false)
            throw new DRMAgentException("No longer initialized", DRMError.INVALID_STATE);
    }

    /**
     * Retrieve DRM secure store.
     *
     * @return A Map instance used to store arbitrary data.
     */
    @Override
    public final Map<String, Object> getDRMSecureStore() {
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.GET_SECURE_STORE);

            // Each call returns a new DRMSecureStoreImpl instance.
            return new DRMSecureStoreImpl();
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final Future<Boolean> updateRevocationDataAsync(final DRMScheme p_DRMScheme, final UpdateRevocationDataListener p_RevocationDataUpdateListener) {
        mInstanceLock.lock();

        try {
            ensureInitialized();

            // submit task
            final Future<Boolean> results = mExecutor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    try {
                        // The scheme is validated inside the task, so a null scheme surfaces
                        // through the task rather than from this call.
                        AesCtrUtil.validateNotNull("drmScheme", p_DRMScheme);

                        // The task takes the instance lock, and installEntitlementAsync locks it
                        // again on the same thread, which the ReentrantLock allows.
                        mInstanceLock.lock();

                        try {
                            ensureInitialized();

                            reportAnalyticsEvent(AnalyticsEvent.UPDATE_REVOCATION_DATA);

                            switch (p_DRMScheme) {
                                case PLAYREADY:
                                    byte[] playreadyRevocationData = RevocationDataLoader.load();

                                    installEntitlementAsync(new InstallEntitlementRequest(InstallEntitlementRequest.InstallEntitlementRequestType.PR_REVOCATION_DATA, playreadyRevocationData), null);
                                    break;
                                default:
                                    throw new DRMAgentException("Only PlayReady DRM supports updating of revocation data currently", DRMError.NOT_SUPPORTED);
                            }
                        } finally {
                            mInstanceLock.unlock();
                        }

                        if (p_RevocationDataUpdateListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_RevocationDataUpdateListener.onRevocationDataUpdated();
                                }
                            });
                        }

                        return true;
                    } catch (final DRMAgentException p_DRMAgentException) {
                        if (p_RevocationDataUpdateListener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    p_RevocationDataUpdateListener.onError(p_DRMAgentException);
                                }
                            });
                        }
                    }

                    return false;
                }
            });

            return results;
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final Future<SecureDeviceResult> performSecureDeviceCheck(final boolean p_PerformWithDetails, final SecureDeviceCheckCallback p_SecureDeviceCheckCallback) {
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.PERFORM_SECURE_DEVICE_CHECK);

            // must throw an exception if we are not allowed to perform the check
            DRMAgentNativeBridge.ensureCanPerformSecureDeviceCheck(getNativeHandle(), mContext);

            // submit task
            final Future<SecureDeviceResult> sdr = mExecutor.submit(new Callable<SecureDeviceResult>() {
                @Override
                public SecureDeviceResult call() throws Exception {
                    final SecureDeviceResult secureDeviceResult = DRMAgentNativeBridge.performSecureDeviceCheck(p_PerformWithDetails, mContext);

                    if (p_SecureDeviceCheckCallback != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                p_SecureDeviceCheckCallback.onCompleted(secureDeviceResult);
                            }
                        });
                    }

                    return secureDeviceResult;
                }
            });

            // return the future without waiting for the task to be completed
            return sdr;
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Return true if device time is trusted or false otherwise.
     *
     * @return True if the device time is trusted, otherwise false.
     */
    @Override
    public final boolean isTimeTrusted() {
        // Runs the native time check on a new thread and joins it while holding the instance lock.
        // If the wait is interrupted, the value set so far is returned, which is false unless the
        // worker has already finished.
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.IS_TIME_TRUSTED);

            // Use reference to hold trust status over all threads
            final AtomicBoolean isTrusted = new AtomicBoolean(false);

            // run the check on a separate thread
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    isTrusted.set(DRMAgentNativeBridge.isTimeTrusted(null));
                }
            });
            t.start();

            try {
                // We are waiting for thread to finish before return out of method
                t.join();
            } catch (InterruptedException e) {
                // In case if interrupted we just return isTrusted variable, whatever value there is
            }

            return isTrusted.get();
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final DownloadManager getDownloadManager() {
        // The AgentState is created lazily on the first call and kept until shutdown releases it
        // and sets the field to null.
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.RETRIEVE_DOWNLOAD_MANAGER);

            if (mDownloadManager == null) {
                mDownloadManager = new AgentState();
            }

            return mDownloadManager;
        } finally {
            mInstanceLock.unlock();
        }
    }

    @Override
    public final List<DomainInformation> retrieveJoinedDomains() throws DRMAgentException {
        // Native domain errors are rewrapped as IO_ERROR with the original as cause. A null or
        // empty native array gives an immutable empty list; otherwise Arrays.asList gives a
        // fixed-size list over the array.
        mInstanceLock.lock();

        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.DOMAIN);

            try {
                final DomainInformation[] infos = DRMAgentNativeBridge.domainsGetInfo(mNativeHandle);

                // return wrapping with a List
                return infos != null && infos.length > 0 ? Arrays.asList(infos) : Collections.<DomainInformation>emptyList();
            } catch (final DRMAgentException p_DRMAgentException) {
                throw new DRMAgentException("Error while calling domainsGetInfo: " + p_DRMAgentException.getMessage(), DRMError.IO_ERROR, p_DRMAgentException);
            }
        } finally {
            mInstanceLock.unlock();
        }
    }

    /**
     * Does nothing unless forced and currently initialized. Under the lock it first clears
     * mInitialized so guarded calls fail, then stops the executor, waiting up to 15 seconds. It
     * then unregisters HDMI, stops the heartbeat, logger, download manager and analytics,
     * uninitializes the native handle, releases pooled objects and the main handler, and finally
     * releases native resources. An interrupted wait is ignored and teardown continues.
     */
    private void shutdown(boolean forced) {
        if (forced == false)
            return;

        if (mInitialized == false)
            return;

        mInstanceLock.lock();

        try {
            if (forced && mInitialized) {
                mInitialized = false;

                // kill all threads into executor
                try {
                    mExecutor.shutdown();
                    mExecutor.awaitTermination(15, TimeUnit.SECONDS);
                } catch (final InterruptedException p_InterruptedException) {
                }

                // unregister HDMI receiver if in use
                unregisterHdmiReceiver();

                // stop heart-beat scheduler
                if (mHeartbeatScheduler != null) {
                    mHeartbeatScheduler.stop();
                    mHeartbeatScheduler = null;
                }

                // shutdown the DRM logger
                DRMAgentLogger.shutdownAndReleaseDRMLogManager();

                // release download manager
                if (mDownloadManager != null) {
                    mDownloadManager.release();
                    mDownloadManager = null;
                }

                // Clear countly threads, etc
                CountlyReporter.shutdown();

                // delete native handle
                if (mNativeHandle != 0) {
                    DRMAgentNativeBridge.uninitialize(mNativeHandle);

                    mNativeHandle = 0;
                }

                // release pool object instances
                ObjectPool.releaseAllInstances();

                // release main handler
                if (mMainHandler != null) {
                    mMainHandler = null;
                }

                // release native resources
                DRMAgentNativeBridge.release();
            }
        } finally {
            mInstanceLock.unlock();
        }
    }

    public final void uninitialize() {
        // Passes mInitialized as the forced flag, so it tears down only an initialized agent, and
        // a second call does nothing.
        shutdown(mInitialized);
    }

    @Override
    public final boolean isInitialized() {
        return mInitialized;
    }

    public final long getNativeHandle() {
        // Throws INVALID_STATE after shutdown instead of returning the handle, which shutdown has
        // set to 0.
        ensureInitialized();
        return mNativeHandle;
    }

    @Override
    public final void setHDMIControl(HDMIControl hdmiControl) throws DRMAgentException {
        // Takes no lock. The HDMIControl value is sent to the native layer by ordinal, so
        // reordering the enum constants changes what native code receives. A NativeLayerException
        // becomes a DRMAgentException with the same DRMError, while a null control throws
        // NullPointerException from ordinal().
        try {
            ensureInitialized();

            reportAnalyticsEvent(AnalyticsEvent.SET_HDMI_CONTROL);

            nativeSetHdmiControl(getNativeHandle(), hdmiControl.ordinal());
        } catch (NativeLayerException e) {
            throw new DRMAgentException("Error while setting HDMI control", e.getDRMError());
        }
    }

    public final boolean isAnalyticsDisabled() {
        // Fixed at construction: true when nativeIsAnalyticsDisabled maps to SUCCESS.
        return mAnalyticsDisabled;
    }

    public final boolean isVDCAnalyticsEnabled() {
        // Queries native on every call, with no caching unlike isVideoMarkEnabled; a code that
        // ErrorMapper maps to SUCCESS means enabled.
        return ErrorMapper.toDRMError(nativeIsVDCAnalyticsEnabled()) == DRMError.SUCCESS;
    }

    public final boolean isVideoMarkEnabled() {
        // The first call stores the native answer in mVideoMarkEnabled, and later calls return the
        // stored value.
        if (mVideoMarkEnabled == null)
            mVideoMarkEnabled = ErrorMapper.toDRMError(nativeIsVideoMarkEnabled()) == DRMError.SUCCESS;

        return mVideoMarkEnabled;
    }

    public final DRMAgentListener getListener() {
        return mListener;
    }

    /** Runs a content's callback event on the main thread. */
    public final void addCallbackEvent(final Runnable event, final Object host) {
        // Posts the event to the main looper through the handler created in the constructor.
        mMainHandler.post(event);
    }

    public final EntitlementDelegate getEntitlementDelegate() {
        return mEntitlementDelegate;
    }

    public final Context getContext2() {
        return mContext;
    }

    /**
     * A utility method, that always returns given string.
     *
     * @param p_String A string to return
     * @return Returns the same string as given as parameter
     */
    public static String identityString(final String p_String) {
        return p_String;
    }

    /**
     * A utility method, that always returns given byte array.
     *
     * @param p_Bytes A byte array to return
     * @return Returns the same byte array as given as parameter
     */
    public static byte[] identityBytes(final byte[] p_Bytes) {
        return p_Bytes;
    }

    /**
     * Returns a native status code; callers pass it through ErrorMapper and treat SUCCESS as true.
     */
    private native int nativeIsAnalyticsDisabled();

    private native int nativeIsVDCAnalyticsEnabled();

    private native int nativeIsVideoMarkEnabled();

    /**
     * Receives the raw native handle and the HDMIControl ordinal.
     */
    private native void nativeSetHdmiControl(long nativeHandle, int hdmiControl);
}
