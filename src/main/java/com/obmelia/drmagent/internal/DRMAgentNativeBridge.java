/*
 * Bridges Java and the native DRM agent library through static methods. Outgoing calls load the
 * library, call native methods and turn failure codes or exceptions into DRMAgentException.
 * Callbacks invoked by native code perform HTTP requests, handle downloaded playlists, fetch key
 * information and read or write cached media data. ThreadLocals steer the HTTP callback for each
 * calling thread: two caching flags, the current DRMContent, and a request context holding a URL
 * override and a redirect list. Static RAD and core info are created by initialize and read by
 * printMiscellaneousInfo, so initialize must run first; release clears them. Response bodies
 * travel in pooled ByteBuffers.
 */
package com.obmelia.drmagent.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import com.obmelia.dasland.Dasland;
import com.obmelia.dasland.DaslandNativeLibManager;
import com.obmelia.drmagent.internal.analytics.AnalyticsReporter;
import com.obmelia.drmagent.internal.cache.CacheEntry;
import com.obmelia.drmagent.internal.cache.MediaCache;
import com.obmelia.drmagent.internal.keyextensions.KeyExtensionManager;
import com.obmelia.drmagent.internal.license.RightsAcquirer;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.internal.network.http.HttpMethod;
import com.obmelia.drmagent.internal.network.request.Request;
import com.obmelia.drmagent.internal.pool.ObjectPool;
import com.obmelia.drmagent.internal.source.hlsparser.HlsManifestParser;
import com.obmelia.drmagent.internal.source.hlsparser.HlsMediaType;
import com.obmelia.drmagent.internal.source.hlsparser.PlaylistWriter;
import com.obmelia.drmagent.internal.source.hlssource.HlsMediaSource;
import com.obmelia.drmagent.internal.utils.Assertions;
import com.obmelia.drmagent.internal.utils.DeviceIdentifier;
import com.obmelia.drmagent.internal.utils.StreamUtils;
import com.lannebex.android.soloader.SoLoader;
import com.lannebex.drmagent.DRMAgent;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMAgentVersionInfo;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMLogLevel;
import com.lannebex.drmagent.DRMScheme;
import com.lannebex.drmagent.DomainInformation;
import com.lannebex.drmagent.HTTPConnectionHelper;
import com.lannebex.drmagent.InstallEntitlementRequest;
import com.lannebex.drmagent.InstallEntitlementResponse;
import com.lannebex.drmagent.PKIType;
import com.lannebex.drmagent.SecureDeviceResult;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.entitlements.EntitlementResponse;
import com.lannebex.drmagent.entitlements.WidevineEntitlementDelegate;
import com.lannebex.drmagent.utils.AudioTrackHelper;
import com.lannebex.drmagent.utils.Base64;
import com.lannebex.drmagent.utils.SubtitleTrackHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

public class DRMAgentNativeBridge {
    /**
     * Per-thread request state read by nativeMakeHttpRequestCallback. When overrideUrl is set,
     * requests go to it, and after a redirect they go to the last entry of redirectUrls instead.
     */
    public static final class NativeHttpRequestContext {
        public String originalUrl;
        public String overrideUrl;
        /**
         * Each 3xx hop handled by the callback appends its Location here. Nothing in this class
         * removes entries, so later requests on the same thread keep seeing them.
         */
        public List<String> redirectUrls = new ArrayList<String>(3);
        /**
         * True once at least one redirect has been recorded; the callback then prefers the last
         * redirect over overrideUrl.
         */
        public final boolean hasRedirects() {
            return redirectUrls.size() > 0;
        }
    }

    public static final class ConstantValues {
        private static final int[] VALUES = new int[] {0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8, 0x9};
        protected ConstantValues() {}
        /**
         * Each VALUE_n equals n, from VALUE_1 = 0x1 up to VALUE_9 = 0x9.
         */
        public static final int VALUE_1 = 0x1;
        public static final int VALUE_2 = 0x2;
        public static final int VALUE_3 = 0x3;
        public static final int VALUE_4 = 0x4;
        public static final int VALUE_5 = 0x5;
        public static final int VALUE_6 = 0x6;
        public static final int VALUE_7 = 0x7;
        public static final int VALUE_8 = 0x8;
        public static final int VALUE_9 = 0x9;
    }

    /**
     * Kept from the last non-null argument to printVersionInfo. The first call there must pass a
     * non-null value, because its memory line reads this field's members.
     */
    private static ActivityManager.MemoryInfo memoryInfo;
    /**
     * Together with coreInfo, created afresh by initialize and handed to the native layer inside
     * the initialization data. printMiscellaneousInfo dereferences both and release sets both to
     * null, so that method needs initialize to have run after any release.
     */
    private static RADInfo radInfo;
    private static CoreAgentInfo coreInfo;

    /**
     * Set by installPKI after nativeLoadPkiCredentials succeeds, and cleared by uninitialize and
     * release. initialize passes pkiInstalled or doNotInstallPKIFiles to the native layer as the
     * PKI-present flag.
     */
    private static boolean pkiInstalled;

    /**
     * Wall-clock millis of the last shakedown that actually ran. Starting at 0 makes the first
     * systemShakedown call reach the native method.
     */
    private static long lastShakedownTime;

    /**
     * Resets only the static info and the PKI flag; lastShakedownTime and every thread's
     * ThreadLocal values stay as they are.
     */
    public static void release() {
        memoryInfo = null;
        radInfo = null;
        coreInfo = null;
        pkiInstalled = false;
    }

    /**
     * Thread local variable which is used to toggle HTTP caching for a particular thread
     */
    static ThreadLocal<Boolean> httpCachingEnabled = new ThreadLocal<Boolean>() {
        @Override
        protected final Boolean initialValue() {
            // Caching starts off for every thread. The HTTP callback only looks up or stores cache
            // entries after enableHTTPCachingForThread or enableInMemoryHTTPCachingForThread is
            // called on that same thread.
            return Boolean.FALSE;
        }
    };

    /**
     * Locations visited by the redirect chain currently being followed on this thread
     */
    private static final ThreadLocal<List<String>> redirectChainHolder = new ThreadLocal<List<String>>();

    /**
     * The callback ORs this flag with httpCachingEnabled, so either one alone enables the same
     * cache lookup and store path.
     */
    static ThreadLocal<Boolean> inMemoryHttpCachingEnabled = new ThreadLocal<Boolean>() {
        @Override
        protected final Boolean initialValue() {
            return Boolean.FALSE;
        }
    };


    /**
     * Thread local field used to store the DRMContent object associated with a play reference
     */
    static ThreadLocal<DRMContent> drmContentHolder = new ThreadLocal<DRMContent>() {
        @Override
        protected final DRMContent initialValue() {
            // Null until setDRMContent is called on this thread; the WIDEVINE_LICENSE_REMOVAL path
            // in the HTTP callback checks for null before using it.
            return null;
        }
    };

    static ThreadLocal<NativeHttpRequestContext> nativeRequestContextHolder = new ThreadLocal<NativeHttpRequestContext>() {
        @Override
        protected final NativeHttpRequestContext initialValue() {
            // Every thread gets its own empty context, with no override and no redirects, until
            // setNativeHTTPRequestContext replaces it.
            return new NativeHttpRequestContext();
        }
    };

    /**
     * Any exception from the native call, runtime ones included, is rethrown as a
     * DRMAgentException with IO_ERROR that keeps the original as its cause. The returned array is
     * passed through unchanged.
     */
    public static DomainInformation[] domainsGetInfo(long drmAgentHandle) {
        DomainInformation[] info;
        try {
            info = nativeDomainsGetInfo(drmAgentHandle);
        } catch (Exception e) {
            throw new DRMAgentException("Error while retrieving domains info: " + e.getMessage(),
                    DRMError.IO_ERROR, e);
        }
        return info;
    }

    public static GenerateLeaveDomainChallengeResponse generateLeaveDomainChallenge(long handle, String drmAgentStoreId, String accountId)
            throws DRMAgentException {
        try {
            // Both identifiers arrive Base64-encoded and are decoded first. The decoded
            // drmAgentStoreId fills the native domainID parameter and accountId the serviceID
            // parameter. A decode failure lands in the same IO_ERROR wrapper as a native failure.
            return nativeGenerateLeaveDomainChallenge(handle, Base64.decode(drmAgentStoreId), Base64.decode(accountId));
        } catch (Exception e) {
            throw new DRMAgentException("Error while retrieving leaveDomain challenge: " + e.getMessage(),
                    DRMError.IO_ERROR, e);
        }
    }

    /**
     * The service-id stream goes straight to the native method without being read or closed here;
     * any exception becomes an IO_ERROR DRMAgentException with the cause kept.
     */
    public static GenerateJoinDomainChallengeResponse generateJoinDomainChallenge(long handle,
                                                                                  InputStream serviceIdStream, int accountIdIndex, String accountId, String domainName)
            throws DRMAgentException {
        try {
            return nativeGenerateJoinDomainChallenge(handle, serviceIdStream, accountIdIndex, accountId, domainName);
        } catch (Exception e) {
            throw new DRMAgentException("Error while retrieving joinDomain challenge: " + e.getMessage(),
                    DRMError.IO_ERROR, e);
        }
    }

    public static UUID getPlayReadyDeviceID() {
        byte[] deviceID = nativeGetPlayReadyDeviceID();
        // nameUUIDFromBytes hashes the native bytes with MD5 into a version 3 UUID. The same
        // device bytes therefore always give the same UUID, but the UUID is not the raw
        // identifier.
        return UUID.nameUUIDFromBytes(deviceID);
    }

    /**
     * A null context skips library loading, so the native library must already have been loaded by
     * an earlier call. Only a native return of -1 counts as failure.
     */
    public static void databaseStoreReset(Context context) throws DRMAgentException {
        if (context != null) {
            loadAgentLibrary(context);
        }

        int ret = nativeDatabaseStoreReset();
        if (ret == -1) {
            throw new DRMAgentException("nativeDatabaseStoreReset() failed", DRMError.IO_ERROR);
        }
    }

    /**
     * Unlike databaseStoreReset, this always loads the library first. ErrorMapper maps the native
     * result to a DRMError. SUCCESS returns normally, NOT_SUPPORTED and RAD_PARSE_ERROR throw with
     * their own messages, and any other mapped error throws as unexpected while keeping that error
     * code.
     */
    public static void ensureCanPerformSecureDeviceCheck(long drmAgentHandle, Context context) throws DRMAgentException {
        loadAgentLibrary(context);

        int ret = nativeVerifyRootDetectionSupportFeature(drmAgentHandle);

        DRMError error = ErrorMapper.map(ret);
        if (error != DRMError.SUCCESS) {
            switch (error) {
                case NOT_SUPPORTED:
                    throw new DRMAgentException("Root-check not supported", error);
                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", error);
                default:
                    throw new DRMAgentException("Unexpected error", error);
            }
        }
    }

    /**
     * Runs the Dasland checks and copies each check flag into the public SecureDeviceResult. Any
     * exception, including a failed Dasland call, becomes a GENERAL_DRM_ERROR DRMAgentException
     * without the original cause attached.
     */
    public static SecureDeviceResult performSecureDeviceCheck(boolean generateReport, Context context) throws DRMAgentException {
        SecureDeviceResult res = new SecureDeviceResult();
        try {
            DaslandNativeLibManager.setLibraryLoaded();
            Dasland dasland = new Dasland(context, false);
            com.obmelia.dasland.SecureDeviceResult result = dasland.secureDeviceCheck();

            res.mPropertyCheckFailed = result.mPropertyCheckFailed;
            res.mFileSystemCheckFailed = result.mFileSystemCheckFailed;
            res.mExecutableCheckFailed = result.mExecutableCheckFailed;
            res.mDirectoryPermissionCheckFailed = result.mDirectoryPermissionCheckFailed;
            res.mPackagesAndApksCheck1Failed = result.mPackagesAndApksCheck1Failed;
            res.mRuntimeCheck1Failed = result.mRuntimeCheck1Failed;
            res.mRuntimeCheck2Failed = result.mRuntimeCheck2Failed;
            res.mEmulatorCheckFailed = result.mEmulatorCheckFailed;

            // The safety-net check runs only when the native layer supplies a non-null API key.
            // Only SECURE and INSECURE are copied across, so any other outcome leaves
            // mSafetyNetCheckStatus untouched.
            String apiKey = nativeExtractGoogleSafetyNetApiKey();
            if (apiKey != null) {
                com.obmelia.dasland.SecureDeviceResult.SafetyNetCheckResult gscr = dasland.safetyNetCheck(apiKey);
                if (gscr == com.obmelia.dasland.SecureDeviceResult.SafetyNetCheckResult.SECURE) {
                    res.mSafetyNetCheckStatus = SecureDeviceResult.SafetyNetCheckResult.SECURE;
                } else if (gscr == com.obmelia.dasland.SecureDeviceResult.SafetyNetCheckResult.INSECURE) {
                    res.mSafetyNetCheckStatus = SecureDeviceResult.SafetyNetCheckResult.INSECURE;
                }
            }

            String.format("Returning secure device result: %s", res);

            if (generateReport) {
                // The Dasland report is collected only when requested and the device is judged
                // insecure; a secure device gets a null report.
                res.mRootCheckReport = res.isSecureDevice() ? null : dasland.collectReport();
            }

            return res;
        } catch (Exception e) {
            throw new DRMAgentException("Unexpected error: " + e.getMessage(),
                    DRMError.GENERAL_DRM_ERROR);
        }
    }

    /**
     * Returns whether the system time is trusted or not
     */
    public static boolean isTimeTrusted(Context context) {
        if (context != null) {
            loadAgentLibrary(context);
        }

        // Any nonzero native value counts as trusted, so 1 and -1 both give true.
        return nativeIsTimeTrusted() != 0;
    }

    public static void setAVOutputState(int outputChannel, boolean enabled) throws DRMAgentException {
        // Callers number channels from 1 while the native method takes them from 0, so channel 1
        // is sent as 0. Only a native -1 is treated as failure.
        int status = nativeSetAVOutputState(outputChannel - 1, enabled);
        if (status == -1) {
            throw new DRMAgentException("nativeSetAVOutputState() failed", DRMError.IO_ERROR);
        }
    }

    /**
     * Only -1 counts as failure, so the code shown in the message is always -1.
     */
    public static void databaseStoreCleanup() throws DRMAgentException {
        int res;
        if ((res = nativeDatabaseStoreCleanup()) == -1) {
            throw new DRMAgentException("nativeDatabaseStoreCleanup() failed: " + res, DRMError.IO_ERROR);
        }
    }

    /**
     * Loads the native library and initializes the native DRM Agent.
     *
     * @return the native DRM Agent handle
     * @throws DRMAgentException if the native agent could not be initialized
     */
    public static long initialize(Context context, byte[] nativeObjectHandle,
                                  DRMLogLevel logLevel, boolean allowSecureStoreUsed,
                                  int initializationFlags,
                                  boolean doNotInstallPKIFiles) throws DRMAgentException {
        DRMAgentLogger.setLogLevel(logLevel);

        // Load failures are swallowed inside loadAgentLibrary. If the library is absent, the first
        // native call below throws UnsatisfiedLinkError, which the NativeLayerException catch does
        // not handle.
        loadAgentLibrary(context);

        String appFilesDirectory = AesCtrUtil.getStoragePath(context);

        // Check that PlayReady PKI bytes are installed
        boolean isCertificateInstalled = doNotInstallPKIFiles || (pkiInstalled | validatePlayReadyHdsFile(appFilesDirectory));
        String.format("PKI availability: %s", (isCertificateInstalled ? "present" : "not present"));
        String.format("Package ID: %s", context.getPackageName());

        long drmAgentHandle = 0;

        // Fresh info holders are created on every call, replacing any from an earlier initialize.
        // They travel to native code inside the initialization data and are later read by
        // printMiscellaneousInfo.
        radInfo = new RADInfo();
        coreInfo = new CoreAgentInfo();

        String libDir = AesCtrUtil.getLibraryPath(context);

        // For PlayerType.NEXPLAYER, the path of the nexplayerengine library comes from the class
        // loader's findLibrary, looked up with getMethod, which finds only public methods. Its
        // directory is prepended to libDir with a ':' separator. Example:
        // /a/lib/arm64/libnexplayerengine.so with libDir /b/lib gives /a/lib/arm64:/b/lib. A null
        // or empty result leaves libDir unchanged.
        if (AesCtrUtil.playerType == PlayerType.NEXPLAYER) {
            try {
                // Prepend the directory holding the NexPlayer engine library
                ClassLoader cl = context.getClassLoader();
                Method findLibrary = cl.getClass().getMethod("findLibrary", String.class);
                findLibrary.setAccessible(true);
                String dir = (String) findLibrary.invoke(cl, "nexplayerengine");
                if(dir != null && !dir.isEmpty()){
                    int idx = dir.indexOf("/libnexplayerengine.so");
                    libDir = dir.substring(0, idx) + ":" + libDir;
                }
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // Reflection failures abort initialization with NATIVE_LIBRARY_LOAD_ERROR and keep
                // the reflective exception as the cause.
                throw new DRMAgentException(
                        "Failed to initialize the DRM Agent: Error while retrieving NexPlayer library path",
                        DRMError.NATIVE_LIBRARY_LOAD_ERROR, e);
            }
        }

        // Obtain the device identifier
        DeviceIdentifier.DeviceIdentity identity = DeviceIdentifier.create(context, appFilesDirectory, allowSecureStoreUsed);
        String identifier = DeviceIdentifier.getIdentifier(identity);
        // Held in a static field; the initialization data below reads the identifier back from
        // there.
        AesCtrUtil.deviceIdentifier = identifier;

        String.format("Obtained device identifier: %s", AesCtrUtil.deviceIdentifier);
        String.format("Manufacturer: %s", Build.MANUFACTURER);

        // Stays -1 when getPlatformVersion throws; the exception is discarded and initialization
        // continues.
        int platformVersion = -1;

        try {
            platformVersion = AesCtrUtil.getPlatformVersion(context);
        } catch (Exception ignored) {
        }

        // The PKI-present flag passed here is pkiInstalled or doNotInstallPKIFiles; the
        // playready.hds check made above does not feed into it. The log level travels as its enum
        // ordinal, so reordering DRMLogLevel changes the number the native layer receives.
        DRMAgentInitializationData aInitData = new DRMAgentInitializationData(
                new DRMAgentInitializationData.AppInfo(
                        appFilesDirectory,
                        libDir,
                        context.getPackageName(),
                        DRMAgent.DRMAgentFactory.getDRMVersion().getAPIVersion(),
                        platformVersion,
                        context.getApplicationInfo().targetSdkVersion),

                AesCtrUtil.getDeviceInfo(context),
                Build.MANUFACTURER,
                Build.MODEL,
                AesCtrUtil.deviceIdentifier,
                logLevel.ordinal(),
                nativeObjectHandle,
                pkiInstalled || doNotInstallPKIFiles,
                initializationFlags,
                doNotInstallPKIFiles,
                radInfo,
                coreInfo);

        try {
            // Only a returned -15 is rejected on this path; every other value, including 0, is
            // returned as the handle. Native failures can also arrive as a NativeLayerException,
            // handled below.
            if ((drmAgentHandle = nativeInitializeAgent(aInitData)) == -15) {
                throw new DRMAgentException("Failed to initialize the DRM Agent: " + drmAgentHandle, DRMError.GENERAL_DRM_ERROR);
            }
        } catch (NativeLayerException nle) {

            String.format("Error initializing agent: %s", nle.getMessage());

            // Five errors map to fixed messages with the same DRMError. Any other error first
            // clears stored state through AesCtrUtil.clearState and then throws with both the
            // mapped and the original native error. drmAgentHandle is still 0 in that message,
            // because the assignment never completed once the native call threw.
            switch (nle.getDRMError()) {
                case DEVICE_NOT_TIED:
                    throw new DRMAgentException("Device not tied", DRMError.DEVICE_NOT_TIED);
                case RAD_PARSE_ERROR:
                    throw new DRMAgentException("Error parsing RAD", DRMError.RAD_PARSE_ERROR);
                case API_USAGE_EXPIRED:
                    throw new DRMAgentException("API usage expired", DRMError.API_USAGE_EXPIRED);
                case OS_NOT_SUPPORTED:
                    throw new DRMAgentException("Operating system not supported", DRMError.OS_NOT_SUPPORTED);
                case DRM_DATABASE_KEY_MISMATCH:
                    throw new DRMAgentException("Could not unlock DRM store", DRMError.DRM_DATABASE_KEY_MISMATCH);
                default:
                    AesCtrUtil.clearState(context);
                    throw new DRMAgentException("Failed to initialize the DRM Agent: " + drmAgentHandle + "(" + nle.getDRMError() + "/" + nle.getOriginalNativeError() + ")",
                            nle.getDRMError());
            }
        }

        DeviceIdentifier.release(context, identity);

        return drmAgentHandle;
    }

    /**
     * True only when playready.hds exists in the storage directory and is readable; an unreadable
     * file counts as absent.
     */
    private static boolean validatePlayReadyHdsFile(String appFilesDirectory) {
        File file = new File(appFilesDirectory, "playready.hds");
        return file.exists() && file.canRead();
    }

    /**
     * Tries the variant library first. Only UnsatisfiedLinkError becomes false, which makes
     * loadAgentLibrary fall back to the standard library. Other exceptions reach
     * loadAgentLibrary's own catch.
     */
    private static boolean loadCPTLibraries() {
        try {
            SoLoader.loadLibrary("drmagent_downloadable_jni_mf");
            return true;
        } catch (UnsatisfiedLinkError ule) {
            String.format("Didn't find CPT library: %s", ule.getMessage());
        }

        return false;
    }

    /**
     * Synchronized on the class, so concurrent callers load one at a time. It runs SoLoader.init
     * on every call and then loads one of the two libraries. All errors are swallowed, so a failed
     * load shows up only when a native method is first called.
     */
    private static synchronized void loadAgentLibrary(Context context) {
        try {
            SoLoader.init(context, 0x0);

            // Try to load the right library
            if (!loadCPTLibraries()) {
                // Else use the standard agent lib
                SoLoader.loadLibrary("drmagent_downloadable_jni");
            }
        } catch (UnsatisfiedLinkError ule) {

            String.format("Didn't find library: %s", ule.getMessage());
        } catch (Exception ule) {

            String.format("Error loading native libraries: %s", ule.getMessage());
        }
    }

    /**
     * Uninitializes an instance of the DRM Agent. This method will call the native platform-specific implementation passing it the supplied native handle.
     */
    public static void uninitialize(long nativeObjectHandle) {
        // The native return value is ignored. Clearing pkiInstalled means the next initialize
        // takes its PKI flag from doNotInstallPKIFiles or a fresh installPKI.
        nativeUninitializeAgent(nativeObjectHandle);
        pkiInstalled = false;
    }

    /**
     * Passes inputStream to nativeInstallDrmData. Native codes 0, -11 and -12 all count as
     * success: the response is built from the holder the native call was given, after a
     * rate-limited shakedown. The domain friendly name from AesCtrUtil.domainInfo goes as the
     * customData argument, while entitlementKey keeps its own parameter.
     */
    public static InstallEntitlementResponse installLicense(long drmAgentHandle, long passMgrHandle, InputStream inputStream, int accountIdIndex,
                                                            InstallEntitlementRequest.InstallEntitlementRequestType requestType,
                                                            String entitlementKey)
            throws DRMAgentException {
        NativeInstallLicenseResponseHolder responseHolder = new NativeInstallLicenseResponseHolder();

        int res;

        String.format(
                "Calling nativeInstallDrmData() with EntitlementRequestType: %s (ordinal: %d, custom data: %s",
                requestType.name(), requestType.getInternalOrdinal(), entitlementKey);

        if (((res = nativeInstallDrmData(drmAgentHandle, passMgrHandle, inputStream, accountIdIndex,
                requestType.getInternalOrdinal(), entitlementKey, AesCtrUtil.domainInfo.getJoinDomainFriendlyName(),
                responseHolder))) == 0
                || (res == -11) || (res == -12)) {
            systemShakedown();

            InstallEntitlementResponse response = new InstallEntitlementResponse();
            response.setInstallEntitlementResponseBuffer(responseHolder.responseData);
            response.setInstallEntitlementResponseType(InstallEntitlementResponse.InstallEntitlementResponseType.valueOf(responseHolder.responseType));

            return response;
        }

        // Failures default to GENERAL_DRM_ERROR. -44 and -49 are the codes getJNINetworkError
        // gives the HTTP callback for network and HTTP failures, and they map back to
        // IO_NETWORK_ERROR and IO_HTTP_ERROR here. The offline code -52 is not listed and falls to
        // the default.
        DRMError err = DRMError.GENERAL_DRM_ERROR;

        switch (res) {

            case -44:
                err = DRMError.IO_NETWORK_ERROR;
                break;
            case -45:
                err = DRMError.ENTITLEMENT_PROCESSING_ERROR;
                break;
            case -49:
                err = DRMError.IO_HTTP_ERROR;
                break;
            case -50:
                err = DRMError.ENTITLEMENT_PROCESSING_ERROR;
                break;
        }

        throw new DRMAgentException("Error installing entitlement: " + res, err);
    }

    /**
     * Installs the PKI credentials read from the supplied stream.
     */
    public static void installPKI(Context context, PKIType pkiType, InputStream pkiInputStream) {
        String appFilesDirectory = AesCtrUtil.getStoragePath(context);

        loadAgentLibrary(context);

        try {
            // readBytes wraps its own failures in DRMAgentException. The first catch below
            // rethrows these unchanged, so IO_ERROR or INTERRUPTED codes survive; only other
            // exceptions become PKI_INSTALLATION_INVALID_DATA.
            byte[] pkiBytes = readBytes(pkiInputStream);

            pkiInputStream.close();

            int res;

            // Only -1 from the native loader is a failure. An empty stream still reaches the
            // native call, with length 0.
            if ((res = nativeLoadPkiCredentials(pkiBytes, pkiBytes.length, pkiType.getInternalOrdinal(), appFilesDirectory)) == -1) {
                throw new DRMAgentException("Error installing PKI: " + res, DRMError.PKI_INSTALLATION_INVALID_DATA);
            }
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException("Error installing PKI: " + e.getMessage(),
                    DRMError.PKI_INSTALLATION_INVALID_DATA);
        }

        // Reached only when no exception was thrown, so a failed install leaves the previous flag
        // value.
        pkiInstalled = true;
    }

    /**
     * Allows nativeShakedown to run only when more than 10000 ms have passed since the last run.
     * Example: it runs at t=0 s; a call at t=5 s returns false without calling native code; a call
     * at t=10.5 s runs and resets the clock. A false result therefore means either skipped or a
     * nonzero native result.
     */
    public static boolean systemShakedown() {
        long now = System.currentTimeMillis();

        if ((now - lastShakedownTime) > 10000) {
            lastShakedownTime = now;

            return nativeShakedown() == 0;
        }

        return false;
    }

    /**
     * Reads the stream fully into a byte array via StreamUtils.copy. Catch order matters:
     * InterruptedIOException is a subclass of IOException, so it must come first; it sets the
     * interrupt flag again and maps to INTERRUPTED. Other IOExceptions map to IO_ERROR with the
     * cause, and an InterruptedException from the copy maps to INVALID_STATE.
     */
    public static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            StreamUtils.copy(inputStream, output, 0, 16192);

            return output.toByteArray();
        } catch (InterruptedIOException iioe) {
            Thread.currentThread().interrupt();

            throw new DRMAgentException("Interrupted while reading bytes",
                    DRMError.INTERRUPTED);
        } catch (IOException e) {
            throw new DRMAgentException(e.getMessage(), DRMError.IO_ERROR, e);
        } catch (InterruptedException e) {
            throw new DRMAgentException("Interrupted while reading bytes",
                    DRMError.INVALID_STATE, e);
        }
    }

    /**
     * Returns the native layer's last error code as is; no mapping to DRMError is applied.
     */
    public static int getLastError() {
        return nativeGetLastError();
    }

    public static native void nativeSetAR();

    public static native boolean nativeGetAD();

    /**
     * performSecureDeviceCheck skips the safety-net check whenever this returns null.
     */
    public static native String nativeExtractGoogleSafetyNetApiKey();

    public static native String nativeExtractAnalyticsUrl();

    public static native boolean nativeExtractAnonymizeIPAddressForAnalytics();

    public static native long nativeResolveDaandContextHandle();

    public static native byte[] nativeGenerateReport();

    /**
     * initialize rejects a return of -15 and also catches NativeLayerException from this call.
     */
    private static native long nativeInitializeAgent(DRMAgentInitializationData aInitData);

    private static native int nativeUninitializeAgent(long nativeObjectHandle);

    public static native void releaseByteBuffer(ByteBuffer byteBuffer);

    /**
     * installLicense reads responseHolder only when this returns 0, -11 or -12.
     */
    private static native int nativeInstallDrmData(long drmAgentHandle, long passMgrHandle, InputStream inputStream, int accountIdIndex,
                                                   int requestType, String entitlementKey, String customData,
                                                   NativeInstallLicenseResponseHolder responseHolder);

    private static native byte[] nativeGetPlayReadyDeviceID();

    private static native int nativeShakedown();

    private static native int nativeLoadPkiCredentials(byte[] pkiBuffer, int pkiBufferLength, int pkiType, String appFilesDirectory);

    private static native int nativeDatabaseStoreReset();

    private static native int nativeDatabaseStoreCleanup();

    private static native int nativeIsTimeTrusted();

    private static native int nativeSetAVOutputState(int chan, boolean enable);

    private static native DomainInformation[] nativeDomainsGetInfo(long drmAgentHandle);

    private static native GenerateJoinDomainChallengeResponse nativeGenerateJoinDomainChallenge(long handle,
                                                                                               InputStream serviceIdStream, int accountIdIndex, String accountId, String domainName);

    /**
     * generateLeaveDomainChallenge passes the decoded drmAgentStoreId as domainID and the decoded
     * accountId as serviceID.
     */
    private static native GenerateLeaveDomainChallengeResponse nativeGenerateLeaveDomainChallenge(long handle, byte[] domainID, byte[] serviceID);

    public static native ByteBuffer createByteBuffer(int length);

    public static native void free(long bufferPtr);

    private static native int nativeGetLastError();

    /**
     * ensureCanPerformSecureDeviceCheck maps this result through ErrorMapper before deciding
     * whether to throw.
     */
    private static native int nativeVerifyRootDetectionSupportFeature(long drmAgentHandle);

    /**
     * Native callback for each outbound HTTP request. It picks the effective URL and waits for the
     * cache entry, then serves from cache when this thread enabled caching. Otherwise it sends the
     * request with interceptor hooks, reads the body into a pooled buffer and stores it back.
     * Failures inside the outer try are not thrown: they come back in mJNIError as -44, -49 or
     * -52, with headers, body and length cleared.
     */
    public static Object nativeMakeHttpRequestCallback(String url,
                                                       String method,
                                                       String headers,
                                                       int requestType,
                                                       byte[] postData) {
        HttpRequestCallbackResponse result = new HttpRequestCallbackResponse();

        // This conversion runs before the try, so a method string that is not exactly an
        // HttpMethod constant name throws IllegalArgumentException back to the caller instead of
        // producing an error code.
        HttpMethod requestMethod = HttpMethod.valueOf(method);
        HTTPConnectionHelper.RequestType nativeSourceRequestType = HTTPConnectionHelper.RequestType.getRequestTypeByInteger(requestType);

        try {
            if (DRMAgentLogger.isLoggableV()) {
                String.format("HTTP request callback invoked: url=%s method=%s nativeRequestType=%d",
                        url, method, requestType);
                String.format("Request headers: %s", headers);
            }

            NativeHttpRequestContext context = getNativeHTTPRequestContext();

            // Check for URL override
            boolean overrideExists = context.overrideUrl != null;

            // With an override and no redirects, any other requested URL is replaced: native asks
            // for A with override B, and B is fetched. Once redirects exist, the last redirect
            // target replaces the requested URL instead. Without an override, redirectUrls is not
            // consulted at all.
            if (overrideExists) {
                boolean overrideUrlHasBeenApplied;

                // After a redirect, the last redirect target replaces the requested URL
                if (context.hasRedirects()) {
                    String lastRedirect = context.redirectUrls.get(context.redirectUrls.size() - 1);

                    overrideUrlHasBeenApplied = lastRedirect.equals(url);

                    if (!overrideUrlHasBeenApplied) {
                        url = lastRedirect;
                    }
                } else {
                    // Check in case the supplied URL is the expected one
                    overrideUrlHasBeenApplied = context.overrideUrl.equals(url);

                    if (!overrideUrlHasBeenApplied) {
                        // If it didn't then override should now be applied so override the url variable at this point
                        String override = context.overrideUrl;

                        String.format("URL override in place, replacing %s with %s", url, override);

                        url = override;
                    }
                }
            }

            // The key is built from the URL chosen above, together with method and raw header
            // string, so an overridden or redirected request is cached under its effective URL.
            String mediaCacheKey = MediaCache.requestKey(url, method, headers);

            boolean cacheEnabled = httpCachingEnabled.get() || inMemoryHttpCachingEnabled.get();

            // Wait until the cache entry is ready
            while (!MediaCache.isReady(mediaCacheKey)) {
                // Polls every 100 ms with no timeout. An InterruptedException from sleep ends in
                // the generic catch with -44. The key is not released then, because the inner
                // finally has not been entered yet.
                Thread.sleep(100);
            }

            try {
                boolean servedFromCache = false;

                // If caching has been enabled for this thread then check if we have this item in the cache
                if (cacheEnabled) {
                    // An entry with contentLength 0 is still served: headers and response code are
                    // copied, but the body buffer stays null and the length stays 0. If get
                    // returns null despite isCached, the request falls through to the network.
                    if (MediaCache.isCached(mediaCacheKey)) {
                        CacheEntry entry = MediaCache.get(mediaCacheKey);

                        if (entry != null) {
                            int contentLength = entry.getContentLength();

                            if (contentLength > 0) {
                                // The pooled buffer may carry an old position and limit. clear
                                // resets it before the copy, and flip afterwards sets the limit to
                                // the bytes written and the position to 0 for the reader. The
                                // casts to Buffer bind to Buffer.clear and Buffer.flip, whose
                                // return type is the same on every Java version.
                                result.mResponseBodyByteBuffer = acquireByteBufferFromPool(contentLength);

                                ((Buffer) result.mResponseBodyByteBuffer).clear();

                                InputStream inStream = entry.openStream();
                                try {
                                    StreamUtils.copy(inStream, contentLength, result.mResponseBodyByteBuffer);
                                } finally {
                                    inStream.close();
                                }

                                ((Buffer) result.mResponseBodyByteBuffer).flip();

                                result.mResponseBodyLength = contentLength;
                            }

                            result.mResponseHeaders = entry.headers;

                            result.mResponseCode = entry.responseCode;

                            servedFromCache = true;
                        }
                    }
                }

                if (!servedFromCache) {
                    // Only the network path is blocked offline, so a cached response is still
                    // served in offline mode. The exception reaches native code as -52.
                    if (AesCtrUtil.offlineMode) {
                        throw new DRMAgentException("In offline mode, can not download data", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
                    }

                    URL requestUrl = new URL(url);

                    // Call request interceptor (if registered) and obtain 'real' URL
                    if (AesCtrUtil.httpInterceptor != null) {
                        // The interceptor may replace the URL. The replacement is used for the
                        // request, but the cache key computed earlier still uses the URL before
                        // rewriting.
                        requestUrl = AesCtrUtil.httpInterceptor.rewriteURL(nativeSourceRequestType, requestUrl);
                    }

                    // Special case - PlayReady and Widevine license requests
                    HttpURLConnection connection;

                    if (nativeSourceRequestType == HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION) {
                        throw new DRMAgentException("Not handled by new code - should be re-implemented", DRMError.NOT_SUPPORTED);
                    } else if (nativeSourceRequestType == HTTPConnectionHelper.RequestType.WIDEVINE_LICENSE_REMOVAL) {
                        // WIDEVINE_LICENSE_REMOVAL requests skip HTTP when this thread's content
                        // selects DRMScheme.WIDEVINE and its delegate is a
                        // WidevineEntitlementDelegate. postData then goes to RightsAcquirer, and
                        // the result returns with code 200 and mJNIError mapped from the returned
                        // DRMError. Otherwise the request continues as ordinary HTTP. This early
                        // return is not cached, but the finally still releases the key.
                        DRMContentImpl drmContent = (DRMContentImpl) getDRMContent();

                        if ((drmContent != null) && (drmContent.getSelectedDRMScheme() == DRMScheme.WIDEVINE) && drmContent.hasEntitlementDelegate()) {
                            EntitlementDelegate entitlementDelegate = drmContent.getEntitlementDelegate();

                            if (entitlementDelegate instanceof WidevineEntitlementDelegate) {
                                Pair<DRMError, EntitlementResponse> licenseRelease =
                                        RightsAcquirer.acquireWidevineEntitlement(drmContent, (WidevineEntitlementDelegate) entitlementDelegate, postData, requestUrl.toString());

                                result.mJNIError = getJNINetworkError(licenseRelease.first);
                                result.mResponseBodyByteBuffer =
                                        acquireByteBufferFromPool(licenseRelease.second.getEntitlementResponseData().length);

                                result.mResponseBodyByteBuffer.put(licenseRelease.second.getEntitlementResponseData());
                                result.mResponseBodyLength = licenseRelease.second.getEntitlementResponseData().length;
                                result.mResponseCode = 200;

                                return result;
                            }
                        }
                    }

                    Request request = new Request(requestUrl);

                    HashMap<String, List<String>> extraHeaders = new HashMap<String, List<String>>();

                    request.requestHeaders = extraHeaders;

                    // Call interceptor if present
                    if (AesCtrUtil.httpInterceptor != null) {
                        // Interceptor headers go into the map first. addHeaders below then puts
                        // the native request's headers, so a native header with the same name
                        // replaces the interceptor's value.
                        AesCtrUtil.httpInterceptor.addHeaders(nativeSourceRequestType, requestUrl, extraHeaders);
                    }

                    // Add headers
                    addHeaders(extraHeaders, AesCtrUtil.getCustomHeaders(headers));

                    // A proxy set on AesCtrUtil is attached to each outbound request built here.
                    if (AesCtrUtil.proxy != null) {
                        String.format("Proxy enabled, will add to outbound request: %s", AesCtrUtil.proxy);

                        request.proxy = AesCtrUtil.proxy;
                    }

                    connection = AesCtrUtil.connectionFactory.open(requestMethod, request);

                    // Request properties must be added before connect, because HttpURLConnection
                    // rejects them once connected; the same applies to whatever setupClient
                    // configures below.
                    if (nativeSourceRequestType == HTTPConnectionHelper.RequestType.CLOCK_SYNCH) {
                        connection.addRequestProperty("Content-Type", "application/xml");
                        connection.addRequestProperty("Accept", "*/*");
                    }

                    if (AesCtrUtil.httpInterceptor != null) {
                        AesCtrUtil.httpInterceptor.setupClient(connection, requestUrl);
                    }

                    try {
                        // isInterrupted leaves the flag set. This InterruptedException, like the
                        // one checked after the response, ends in the generic catch with -44.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted before http request");
                        }

                        connection.connect();

                        // The body is written only for POST, after connect. Any method other than
                        // GET, HEAD or POST throws IllegalStateException and so reaches native
                        // code as -44.
                        switch (requestMethod) {
                            case GET:
                            case HEAD:
                                break;
                            case POST: {
                                writeOutboundData(connection, postData);

                                break;
                            }
                            default:
                                throw new IllegalStateException("Unhandled HTTP request type: " + method);
                        }

                        long time = System.currentTimeMillis();

                        int responseCode = connection.getResponseCode();

                        String.format("Response: %d (%%d ms)", responseCode, System.currentTimeMillis() - time);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted during http request");
                        }

                        // Call interceptor
                        if (AesCtrUtil.httpInterceptor != null) {
                            // processHeaders sees the headers of every response, including error
                            // and redirect responses, before the status is examined.
                            AesCtrUtil.httpInterceptor.processHeaders(nativeSourceRequestType, requestUrl, connection.getHeaderFields());
                        }

                        // Make sure we receive content
                        switch (responseCode) {
                            // Only 200 and 206 deliver a body to the native side. readHeaders
                            // flattens the headers before the body is read.
                            case HttpURLConnection.HTTP_OK:
                            case HttpURLConnection.HTTP_PARTIAL: {
                                result.mResponseCode = responseCode;

                                result.mResponseHeaders = readHeaders(connection);

                                switch (requestMethod) {
                                    case GET:
                                    case POST:
                                        // Clock-sync responses are read completely into memory
                                        // whatever Content-Length says. Other GET and POST
                                        // responses go through readResponse, and HEAD reads no
                                        // body.
                                        if (nativeSourceRequestType == HTTPConnectionHelper.RequestType.CLOCK_SYNCH) {
                                            readResponseForSecureTime(connection, result);
                                        } else {
                                            readResponse(connection, result);
                                        }
                                        break;
                                    case HEAD:
                                        break;
                                    default:
                                        throw new IllegalStateException("Unhandled HTTP request type: " + method);
                                }

                                String.format("Returning data (length=%d): %d (%d ms)",
                                        result.mResponseBodyLength, requestType, System.currentTimeMillis() - time);

                                // Store data to cache
                                if (cacheEnabled) {
                                    MediaCache.store(MediaCache.createEntry(
                                            mediaCacheKey,
                                            method,
                                            result.mResponseCode,
                                            result.mResponseHeaders,
                                            result.mResponseBodyLength,
                                            result.mResponseBodyByteBuffer
                                    ));
                                }

                                break;
                            }
                            // The catch turns IO_HTTP_ERROR_NOT_FOUND into response code 404 and
                            // mJNIError -49.
                            case HttpURLConnection.HTTP_NOT_FOUND: {
                                throw new DRMAgentException("Error occurred while executing HTTP callback: " + responseCode, DRMError.IO_HTTP_ERROR_NOT_FOUND);
                            }
                            // 301, 302, 303 and 307 are followed by calling this method again. Any
                            // other 3xx, such as 308, reaches the default branch as an error.
                            case HttpURLConnection.HTTP_MOVED_PERM:
                            case HttpURLConnection.HTTP_MOVED_TEMP:
                            case 307:
                            case HttpURLConnection.HTTP_SEE_OTHER: {
                                String newLocation = connection.getHeaderField("Location");

                                // Each hop adds its target to the thread's redirect list and
                                // recurses, failing once a location repeats in the chain. The inner call waits on, caches
                                // under and releases its own key for the new location. This
                                // frame's finally blocks then close this connection and release
                                // the original key. A missing Location header makes new URL fail
                                // in the inner call, which reports -44.
                                List<String> redirectChain = redirectChainHolder.get();
                                boolean chainStart = redirectChain == null;
                                if (chainStart) {
                                    redirectChain = new ArrayList<String>();
                                    redirectChain.add(url);
                                }
                                // Loop example: A redirects to B and B redirects back to A. The
                                // chain is [A, B] when B's response arrives and already holds A,
                                // so the inner call returns -49 through its own catch, and the
                                // outer call returns that result.
                                if (redirectChain.contains(newLocation)) {
                                    throw new DRMAgentException("Redirect loop at: " + newLocation, DRMError.IO_HTTP_ERROR);
                                }
                                redirectChain.add(newLocation);
                                // Unlike the chain, this list outlives the request. Later calls on
                                // this thread that have an override set use its last entry as the
                                // URL.
                                context.redirectUrls.add(newLocation);
                                redirectChainHolder.set(redirectChain);

                                try {
                                    return nativeMakeHttpRequestCallback(newLocation,
                                            method,
                                            headers,
                                            requestType,
                                            postData);
                                } finally {
                                    // Only the frame that created the chain removes it, so nested
                                    // hops share one list and the next top-level request on this
                                    // thread starts with none.
                                    if (chainStart) {
                                        redirectChainHolder.remove();
                                    }
                                }
                            }
                            // 401 and 500 get the same IO_HTTP_ERROR as unlisted codes. All of
                            // them reach native code as -49, with mResponseCode left at -1.
                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                            case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                                throw new DRMAgentException("Error occurred while executing HTTP callback: " + responseCode, DRMError.IO_HTTP_ERROR);
                            }
                            default: {
                                throw new DRMAgentException("Unhandled response code: " + responseCode, DRMError.IO_HTTP_ERROR);
                            }
                        }
                    } finally {
                        AesCtrUtil.closeConnection(connection, null);
                    }
                }
            } finally {

                // Release this thread's hold on the cache entry
                MediaCache.release(mediaCacheKey);
            }
        } catch (DRMAgentException e) {
            String.format("Error while performing outbound HTTP request: %s", e.getMessage());

            // The pooled body buffer goes back to the pool so a failed request does not keep it.
            // mResponseCode is reset only for 404 and otherwise keeps whatever was set; a 401
            // response leaves -1, since only the 200/206 branch assigns it.
            result.mResponseHeaders = null;
            result.mResponseBodyLength = 0;

            if (result.mResponseBodyByteBuffer != null) {
                ObjectPool.getByteBufferObjectPool().releaseObject(result.mResponseBodyByteBuffer);
            }

            result.mResponseBodyByteBuffer = null;

            if (e.getDRMError() == DRMError.IO_HTTP_ERROR_NOT_FOUND) {
                result.mResponseCode = 404;
            }

            result.mJNIError = getJNINetworkError(e.getDRMError());
        } catch (Exception e) {
            String.format("Error while performing outbound HTTP request: %s", e.getMessage());

            // Any other exception becomes -44 without resetting the response code, for example a
            // malformed URL, a connect failure, an interrupt or an unsupported method.
            result.mResponseHeaders = null;

            if (result.mResponseBodyByteBuffer != null) {
                ObjectPool.getByteBufferObjectPool().releaseObject(result.mResponseBodyByteBuffer);
            }

            result.mResponseBodyByteBuffer = null;
            result.mResponseBodyLength = 0;
            result.mJNIError = -44;
        }


        return result;
    }

    /**
     * Writes the whole postData array and closes the stream. A null postData throws, and the
     * callback reports -44.
     */
    private static void writeOutboundData(HttpURLConnection connection, byte[] postData) throws IOException {
        OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());

        outputStream.write(postData);
        outputStream.flush();
        outputStream.close();
    }

    private static HTTPConnectionHelper.RequestType resolveRequestType(String url) {

        if (url.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/JoinDomain")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_JOIN_DOMAIN;
        } else if (url.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcknowledgeLicense")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACKNOWLEDGEMENT;
        } else if (url.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_LICENSE_ACQUISITION;
        } else if (url.contains("http://schemas.microsoft.com/DRM/2007/03/protocols/LeaveDomain")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_LEAVE_DOMAIN;
        } else if (url.contains("https://go.microsoft.com/fwlink/?LinkId=110086")) {
            return HTTPConnectionHelper.RequestType.PLAYREADY_REVOCATION_LIST_RETRIEVAL;
        } else {
            return HTTPConnectionHelper.RequestType.UNKNOWN;
        }
    }


    /**
     * Maps a DRMError to the native network code: SUCCESS gives 0, both HTTP errors give -49 and
     * offline gives -52. Every other error gives -44, so INTERRUPTED or NOT_SUPPORTED also report
     * -44.
     */
    private static int getJNINetworkError(DRMError exceptionType) {
        int jniError;

        switch (exceptionType) {
            case SUCCESS:
                jniError = 0;
                break;
            case IO_HTTP_ERROR_NOT_FOUND:
            case IO_HTTP_ERROR:
                jniError = -49;
                break;
            case IO_HTTP_OFFLINE_MODE_ERROR:
                jniError = -52;
                break;
            default:
                jniError = -44;
        }

        return jniError;
    }

    /**
     * Copies each name/value pair into the map as a single-element list, and put replaces an
     * earlier value of the same name. Each array needs at least two elements.
     */
    private static void addHeaders(Map<String, List<String>> headers, List<String[]> inputStringList) {
        for (String[] arr : inputStringList) {
            // A case-sensitive prefix test: Host and any other name starting with Host are
            // dropped, while lower-case host passes through.
            if (!arr[0].startsWith("Host")) {
                headers.put(arr[0], Arrays.asList(arr[1]));
            }
        }
    }

    /**
     * Flattens the response headers into "Name: value\r\n" lines, using only the first value of
     * each. Example: Content-Type [text/plain] and Set-Cookie [a, b] give "Content-Type:
     * text/plain\r\nSet-Cookie: a\r\n". Line order follows the map's iteration order.
     */
    private static String readHeaders(HttpURLConnection connection) {
        Map<String, List<String>> headers = connection.getHeaderFields();

        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // HttpURLConnection reports the status line under a null key, so it is left out here.
            if (entry.getKey() != null) {
                result.append(entry.getKey()).append(": ");

                // A header with no value is written with two double-quote characters as its value.
                if ((entry.getValue() == null) || (entry.getValue().isEmpty())) {
                    result.append("\"\"");
                } else {
                    result.append(entry.getValue().get(0));
                }

                result.append("\r\n");
            }
        }

        if (DRMAgentLogger.isLoggableV()) {
            String.format("Found headers: %s", result.toString());
        }

        return result.toString();
    }

    /**
     * Reads clock-sync responses. The whole body is read into memory regardless of Content-Length,
     * then copied into a pooled buffer sized to the bytes actually read, so an empty body asks the
     * pool for capacity 0. Interrupted IO maps to INTERRUPTED, other IO errors to IO_HTTP_ERROR
     * and anything else to IO_ERROR.
     */
    private static void readResponseForSecureTime(HttpURLConnection connection,
                                                  HttpRequestCallbackResponse callbackInfo) throws InterruptedException {

        // Find Content-Length.
        int contentLength = connection.getContentLength();

        // Set early for possible failure conditions.
        callbackInfo.mResponseBodyByteBuffer = null;
        callbackInfo.mResponseBodyLength = 0;

        // Read the response body.
        try {
            InputStream inputStream = connection.getInputStream();

            try {
                // Read the entire stream's contents into a byte array so that it can be
                // copied into the pooled ByteBuffer.
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                BufferedInputStream bs = new BufferedInputStream(inputStream);
                // The copy's byte count, narrowed to int, sizes both the pooled buffer and
                // mResponseBodyLength.
                int streamLength = (int) StreamUtils.copy(bs, output, 0, 1024);

                // Obtain a ByteBuffer from the pool
                callbackInfo.mResponseBodyByteBuffer = acquireByteBufferFromPool(streamLength);
                ((Buffer) callbackInfo.mResponseBodyByteBuffer).clear();

                callbackInfo.mResponseBodyByteBuffer.put(output.toByteArray());

                ((Buffer) callbackInfo.mResponseBodyByteBuffer).flip();

                callbackInfo.mResponseBodyLength = streamLength;

                output.close();
            } finally {
                // Closes the connection and its input stream whether or not the copy succeeded.
                AesCtrUtil.closeConnection(connection, inputStream);
            }
        } catch (InterruptedException ie) {
            // InterruptedException passes through unchanged; the callback's generic catch reports
            // it as -44.
            throw ie;

        } catch (InterruptedIOException iioe) {
            // Sets the thread's interrupt flag again, so callers can still see the interruption,
            // before mapping to INTERRUPTED.
            Thread.currentThread().interrupt();

            String.format("Interrupted while reading data: %s", iioe.getMessage());

            throw new DRMAgentException("Interrupted while reading data: " + iioe.getMessage(),
                    DRMError.INTERRUPTED);

        } catch (IOException ioe) {
            String.format("Error while reading data: %s", ioe.getMessage());

            throw new DRMAgentException("Error while reading data", DRMError.IO_HTTP_ERROR,
                    ioe);
        } catch (Exception e) {
            String.format("Error while reading data: %s", e.getMessage());

            throw new DRMAgentException("Error while reading data", DRMError.IO_ERROR);
        }
    }

    /**
     * Reads a GET or POST body into a pooled buffer and records its length. Both fields are reset
     * first, so a failure before the buffer is taken leaves null and 0; a buffer already taken is
     * returned to the pool by the callback's catch.
     */
    private static void readResponse(HttpURLConnection connection,
                                     HttpRequestCallbackResponse callbackInfo) throws InterruptedException {

        // Find Content-Length.
        int contentLength = connection.getContentLength();

        // Set early for possible failure conditions.
        callbackInfo.mResponseBodyByteBuffer = null;
        callbackInfo.mResponseBodyLength = 0;

        // A Content-Length of 0 reads nothing, so the buffer stays null and the length 0. An
        // unknown length (-1) reads the whole body first, in 16 * 1024 = 16384 byte chunks, and
        // sizes the pooled buffer to it.
        if ((contentLength == -1) || (contentLength > 0)) {
            // Read the response body.
            try {
                // getInputStream sits outside the inner try. If it throws, the catches below still
                // map the error, but closeConnection in the inner finally is not reached, so the
                // callback's own finally closes the connection.
                InputStream inputStream = connection.getInputStream();

                // Obtain a ByteBuffer from the pool
                long buffSize = contentLength;

                if (contentLength == -1) {
                    buffSize = 16 * 1024;
                }

                try {
                    BufferedInputStream bs = new BufferedInputStream(inputStream);
                    ByteArrayOutputStream output = null;

                    // With an unknown length the full body is read into memory first, and buffSize
                    // becomes its real size. For example, a 40000-byte chunked body yields a
                    // 40000-byte pooled buffer filled from the byte array.
                    if (contentLength == -1) {
                        output = new ByteArrayOutputStream();
                        buffSize = StreamUtils.copy(bs, output, 0, 16 * 1024);
                    }

                    callbackInfo.mResponseBodyByteBuffer = acquireByteBufferFromPool((int) buffSize);

                    ((Buffer) callbackInfo.mResponseBodyByteBuffer).clear();

                    long streamLength;
                    if (output != null) {
                        callbackInfo.mResponseBodyByteBuffer.put(output.toByteArray());
                        streamLength = buffSize;
                    } else {
                        // With a known length, the body is copied straight from the stream into a
                        // buffer of exactly Content-Length bytes. Content-Length 5000 gives a
                        // 5000-byte buffer and a length equal to the count StreamUtils.copy
                        // returns.
                        streamLength = StreamUtils.copy(bs, contentLength, callbackInfo.mResponseBodyByteBuffer);
                    }
                    ((Buffer) callbackInfo.mResponseBodyByteBuffer).flip();
                    callbackInfo.mResponseBodyLength = (int) streamLength;
                } finally {
                    AesCtrUtil.closeConnection(connection, inputStream);
                }
            } catch (InterruptedException ie) {
                // InterruptedException is rethrown untouched, so the callback's generic catch
                // reports it as -44.
                throw ie;

            } catch (InterruptedIOException iioe) {
                Thread.currentThread().interrupt();

                String.format("Interrupted while reading data: %s", iioe.getMessage());

                throw new DRMAgentException("Interrupted while reading data", DRMError.INTERRUPTED);

            } catch (IOException ioe) {
                String.format("Error while reading data: %s", ioe.getMessage());

                throw new DRMAgentException("Error while reading data", DRMError.IO_HTTP_ERROR,
                        ioe);
            } catch (Exception e) {
                String.format("Error while reading data: %s", e.getMessage());

                throw new DRMAgentException("Error while reading data", DRMError.IO_ERROR);
            }
        }
    }

    public static void nativeReleaseDRMcontent(DRMContent content) {
        Assertions.checkArgument(content != null);
    }

    /**
     * Native callback for a downloaded HLS playlist, acting only for headless HLS content. It
     * resolves the playlist's absolute URL, chooses the parser that receives the text, stores it
     * and parses it on the calling thread. context must be a DRMContentImpl, since the cast runs
     * outside the try; errors inside the try are swallowed.
     */
    public static void nativePlaylistDownloadedCallback(
            Object context,
            String baseUri,
            String contentId,
            String relativeUrl,
            String playlist
    ) {
        DRMContentImpl drmContent = (DRMContentImpl) context;

        if (drmContent.isHeadlessHLS()) {
            try {
                String.format("Playlist downloaded: uuid=%s baseURL=%s url=%s",
                        baseUri, contentId, relativeUrl);
                String.format("Playlist downloaded: playlist=%s", playlist);

                HlsMediaSource mediaSource = (HlsMediaSource) drmContent.getMediaManifest();
                HlsManifestParser manifestParser = mediaSource.getManifestParser();

                URL baseUrl = new URL(contentId);
                // The leading ./ is stripped because the name is appended to the base directory by
                // plain concatenation. Example: a contentId ending in /v/master.m3u8 and
                // relativeUrl ./low/index.m3u8 resolve to /v/low/index.m3u8 on the same host.
                String baseName = relativeUrl.startsWith("./") ? relativeUrl.substring(2) : relativeUrl;
                URI playUrl = URI.create(baseUrl.toURI().resolve(".").toString() + baseName);

                HlsManifestParser aManifestParser = manifestParser;

                // When the root parser is not a master playlist, a variant matching the resolved
                // URL is looked up. With no match, or with a master root, the root parser itself
                // receives the playlist.
                if (!manifestParser.isMaster) {
                    HlsManifestParser subList = manifestParser.findVariant(playUrl.toURL().toString());

                    if (subList != null) {
                        aManifestParser = subList;
                    }
                }

                // If live then overwrite anyway, else only assign when there is no content yet
                if (drmContent.isLive() || !aManifestParser.isComplete()) {
                    aManifestParser.setContent(playlist.getBytes());
                }

                aManifestParser.playlistText.getBytes();

                // The chosen parser is given the root's parent; when it is the root itself this
                // changes nothing.
                aManifestParser.setParent(manifestParser.getParent());

                // Parse right away on the calling thread
                aManifestParser.parse();
            } catch (Exception e) {
                String.format("Error while handling downloaded playlist: %s", e.getMessage());
            }
        }
    }

    /**
     * Native callback that fetches key information on a worker thread and returns it. It returns
     * null when the content does not qualify, the fetch fails or 20 seconds pass. Because && binds
     * tighter than ||, content qualifies when it is headless HLS, or when it has a key extension
     * manager of type MS_PR_HLS. Headless content without a manager makes the worker fail, so the
     * call returns null.
     */
    public static Object nativeRetriveKeyInformation(
            Object context,
            String baseUri,
            String contentId,
            String relativeUrl,
            String keyUri) {
        DRMContentImpl drmContent = (DRMContentImpl) context;

        // If we're in headless mode and MS PR (RDT) then publish key information to the download job
        if (drmContent.isHeadlessHLS() || ((drmContent.getKeyExtensionManager() != null)) && (drmContent.getKeyExtensionManager().getExtensionType() == KeyExtensionManager.EncryptionScheme.MS_PR_HLS)) {
            String.format("Retrieving key information: uuid=%s baseURL=%s url=%s target=%s",
                    baseUri, contentId, relativeUrl, keyUri);

            final URI uri;

            // Absolute http or https key URIs are used as given; anything else is taken as
            // relative to the playlist's directory.
            if (keyUri.startsWith("http://") || keyUri.startsWith("https://")) {
                uri = URI.create(keyUri);
            } else {
                // Construct the actual URI that contains the key URI
                URI target;

                // Example: a contentId ending in /v/master.m3u8, relativeUrl low/index.m3u8 and
                // keyUri key.bin give /v/low/key.bin. When contentId equals relativeUrl, the
                // playlist is contentId itself, so the key sits beside it.
                if (!contentId.equals(relativeUrl)) {
                    target = URI.create(URI.create(contentId).resolve(".").toString() + relativeUrl);
                } else {
                    target = URI.create(contentId);
                }

                uri = URI.create(target.resolve(".").toString() + keyUri);
            }

            // The worker hands over its result, or null on failure, through the exchanger. The
            // caller waits at most 20 seconds. On timeout or interrupt, the catch below interrupts
            // the worker, logs the failure and the method returns null.
            final Exchanger<KeyExtensionManager.KeyInformation> exchanger = new Exchanger<KeyExtensionManager.KeyInformation>();

            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        KeyExtensionManager.KeyInformation keyInfo;

                        try {
                            keyInfo = drmContent.getKeyExtensionManager().getKeyInformation(drmContent, uri.toString());
                        } catch (Throwable t) {
                            // Release the waiting caller before propagating the failure
                            exchanger.exchange(null);
                            // Rethrown after the hand-over so the catch below logs it. The
                            // exchange above blocks until the caller takes the null, or until the
                            // caller's interrupt after giving up ends the wait.
                            throw t;
                        }

                        exchanger.exchange(keyInfo);
                    } catch (Exception e) {
                        String.format("Error occurred during key information retrieval: %s", e.getMessage());
                    }
                }
            });
            // A new thread is started per call. The caller never joins it and interacts with it
            // only through the exchanger.
            worker.start();

            try {
                return exchanger.exchange(null, 20, TimeUnit.SECONDS);
            } catch (Exception e) {
                worker.interrupt();
                String.format("Error occurred while waiting for key information: %s", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Native callback returning cached bytes for a URL. For HLS content requesting an .m3u8 path,
     * it either builds a new playlist or reads the playlist cache. Otherwise it waits briefly for
     * an entry stored by nativeHttpStoreCachedData under the same key. Every exception, including
     * an interrupted wait, ends in a null return.
     */
    public static byte[] nativeHttpRetrieveCachedData(Object context,
                                                       String baseUri,
                                                       String contendId,
                                                       long offset,
                                                       long dataSize) {
        try {
            URI url = URI.create(contendId);

            DRMContentImpl drmContent = (DRMContentImpl) context;

            // The extension test uses getPath, which excludes the query, so a query string does
            // not hide a trailing m3u8.
            if ((drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING) && url.getPath().endsWith("m3u8")) {
                HlsMediaSource mediaSource = (HlsMediaSource) drmContent.getMediaManifest();
                HlsManifestParser parser = mediaSource.getManifestParser();

                // Only the first, non-master playlist is rewritten
                if (baseUri.equals(contendId) && !parser.isMaster) {
                    // When the request is for the root playlist and it is not a master, a master
                    // playlist is generated from the download request. It holds the chosen
                    // subtitle and audio renditions plus one variant at the requested quality.
                    DRMContent.DownloadAndPlayRequest drmDownloadRequest = drmContent.getDownloadAndPlayRequest();

                    // Generate playlist from scratch specifying the desired quality only
                    PlaylistWriter writer = new PlaylistWriter();

                    writer.open(url.toURL(), 1000);

                    // Make sure sub-titles tracks are always supported
                    writer.setVersion(4);

                    List<HlsManifestParser> hlsParsers = parser.getChildren();
                    // One scratch parser, built from the root's URI and text, carries each
                    // generated tag. The same object is passed to every addMedia call and to
                    // writeVariant, each time with a new playlistEntry.
                    HlsManifestParser subParser = new HlsManifestParser(
                            parser.getUri(),
                            parser.playlistText
                    );

                    List<DRMContent.SubtitleTrack> subtitleTracks = drmDownloadRequest.mSubtitleTracks;

                    // First add subtitle tracks, then audio tracks
                    for (DRMContent.SubtitleTrack track : subtitleTracks) {
                        // For each requested track, only the first matching child of that type is
                        // written. A track with no match adds nothing, yet the variant tag still
                        // names the subs group whenever the list is non-empty.
                        for (HlsManifestParser aParser : hlsParsers) {
                            if (aParser.getType() == HlsMediaType.SUBTITLES) {
                                if (SubtitleTrackHelper.isSame(aParser.getSubtitleName(), track)) {
                                    // Every selected subtitle shares GROUP-ID subs, and every
                                    // audio track below shares audio, matching the group names in
                                    // the variant tag.
                                    subParser.playlistEntry = rewritePlayListTag(aParser, "SUBTITLES", "subs");
                                    writer.addMedia(subParser);
                                    break;
                                }
                            }
                        }
                    }

                    List<DRMContent.AudioTrack> audioTracks = drmDownloadRequest.mAudioTracks;

                    for (DRMContent.AudioTrack track : audioTracks) {
                        for (HlsManifestParser aParser : hlsParsers) {
                            if (aParser.getType() == HlsMediaType.AUDIO) {
                                if (AudioTrackHelper.isSame(aParser.getAudioName(), track)) {
                                    subParser.playlistEntry = rewritePlayListTag(aParser, "AUDIO", "audio");
                                    writer.addMedia(subParser);
                                    break;
                                }
                            }
                        }
                    }

                    // Preserve any variant parameter that was present in the original playlist
                    HlsManifestParser desiredVariant = parser.getVariant(drmDownloadRequest.mVideoQualityLevel);

                    Map<String, HlsManifestParser.Attribute> attributes = desiredVariant.getAttributes();

                    // Example: bandwidth 800000, one subtitle and one audio track, and attributes
                    // RESOLUTION and CODECS give
                    // #EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=800000,SUBTITLES="subs",AUDIO="audio",RESOLUTION=...,CODECS=...
                    // with attributes in the map's iteration order.
                    StringBuilder entry = new StringBuilder("#EXT-X-STREAM-INF:PROGRAM-ID=1,");
                    entry.append("BANDWIDTH=");
                    entry.append(desiredVariant.getBandwidth());

                    if (!subtitleTracks.isEmpty()) {
                        entry.append(',');
                        entry.append("SUBTITLES=\"subs\"");
                    }

                    if (!audioTracks.isEmpty()) {
                        entry.append(',');
                        entry.append("AUDIO=\"audio\"");
                    }

                    // GROUP-ID, AUTOSELECT and DEFAULT are dropped, and the original SUBTITLES and
                    // AUDIO give way to the group names above. Remaining attribute values are
                    // copied exactly as stored.
                    for (Map.Entry<String, HlsManifestParser.Attribute> attributeEntry : attributes.entrySet()) {
                        if ("GROUP-ID".equals(attributeEntry.getKey()) || "AUTOSELECT".equals(attributeEntry.getKey()) ||
                                "DEFAULT".equals(attributeEntry.getKey()) || "SUBTITLES".equals(attributeEntry.getKey()) ||
                                "AUDIO".equals(attributeEntry.getKey())) {
                            continue;
                        }

                        entry.append(',');
                        entry.append(attributeEntry.getKey());
                        entry.append('=');
                        entry.append(attributeEntry.getValue().value);
                    }

                    subParser.playlistEntry = entry.toString();
                    // The flags of the chosen variant carry over to the written variant.
                    subParser.setFlags(desiredVariant.getFlags());

                    writer.writeVariant(subParser);

                    byte[] data = writer.toBytes();

                    // At this point we should have some data - if not then there is an error
                    Assertions.checkArgument(data != null);
                    Assertions.checkArgument(data.length > 0);

                    if (DRMAgentLogger.isLoggableV()) {
                        String.format("NEX-Playlist: %s", new String(data));
                    }

                    return data;
                } else {
                    // Other playlists are looked up in the cache. With HLS content,
                    // createDifferentiator never adds the GET: prefix, so the key uses contendId,
                    // or null when it equals baseUri and is not an .ism/manifest URL. If nothing
                    // is found, the general keyed lookup below runs.
                    String cacheEntryKey = MediaCache.requestKey(baseUri, createDifferentiator(drmContent, baseUri, contendId), null);
                    CacheEntry entry = MediaCache.get(cacheEntryKey);

                    if (entry != null) {
                        return entry.getData();
                    }
                }
            }

            String.format("Handling: baseUri=%s url=%s offset=%d size=%d", baseUri, contendId, offset, dataSize);

            // Null content gives the same key rule as nativeHttpStoreCachedData
            String mediaCacheKey = createDifferentiator(null, baseUri, contendId);

            // Uses the same offset suffix as nativeHttpStoreCachedData, so both sides build
            // identical keys; -1 means no offset.
            if (offset != -1) {
                // Differentiate entries of the same URL by offset
                mediaCacheKey += "@" + offset;
            }

            mediaCacheKey = MediaCache.requestKey(baseUri, mediaCacheKey, null);

            if (!MediaCache.isReady(mediaCacheKey)) {
                // The wait budget is 51 sleeps of 200 ms, about 10.2 seconds, because the
                // countdown checks the values 50 down to 0 before giving up. The loop ends early
                // as soon as isCached reports the entry.
                int sleepTimes = 50;
                boolean contentStored;

                while (true) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        String.format("Interrupted while waiting for cached entry%s", ex.getMessage());
                        // The rethrown interrupt ends in the outer catch, which returns null.
                        throw ex;
                    }

                    if (MediaCache.isCached(mediaCacheKey)) {
                        contentStored = true;
                        break;
                    }

                    if (sleepTimes-- <= 0) {
                        contentStored = false;
                        break;
                    }
                }

                String.format("Content is no" + (contentStored ? "w" : "t") + " cached after waiting for %d ms. ",
                        ((50 - sleepTimes) * 200));
                if (!contentStored) {
                    MediaCache.isCached(mediaCacheKey);
                }
            } else {
                // Already ready: release the entry
                MediaCache.release(mediaCacheKey);
            }

            // Read even if the entry never appeared during the wait; a missing entry yields null.
            CacheEntry entry = MediaCache.get(mediaCacheKey);

            if (entry != null) {
                return entry.getData();
            } else {
                return null;
            }
        } catch (Exception e) {
            String.format("Error while attempting to retrieve cached data: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Builds an #EXT-X-MEDIA tag with the given TYPE and GROUP-ID, followed by the rendition's
     * other attributes except GROUP-ID, AUTOSELECT, DEFAULT and TYPE. Example: type AUDIO, group
     * audio and attributes NAME and LANGUAGE give
     * #EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID="audio",NAME=...,LANGUAGE=... with values copied as stored.
     */
    private static String rewritePlayListTag(HlsManifestParser manifestParser,
                                             String type,
                                             String groupId) {
        Map<String, HlsManifestParser.Attribute> attributes = manifestParser.getAttributes();

        StringBuilder entry = new StringBuilder("#EXT-X-MEDIA:");
        entry.append("TYPE=");
        entry.append(type);
        entry.append(",GROUP-ID=\"");
        entry.append(groupId);
        entry.append("\"");

        for (Map.Entry<String, HlsManifestParser.Attribute> attributeEntry : attributes.entrySet()) {
            if ("GROUP-ID".equals(attributeEntry.getKey()) || "AUTOSELECT".equals(attributeEntry.getKey()) ||
                    "DEFAULT".equals(attributeEntry.getKey()) || "TYPE".equals(attributeEntry.getKey())) {
                continue;
            }

            entry.append(',');
            entry.append(attributeEntry.getKey());
            entry.append('=');
            entry.append(attributeEntry.getValue().value);
        }

        return entry.toString();
    }

    /**
     * Builds the differentiator part of a cache key. If baseUri differs and contendId ends in
     * seg.ts, contendId is returned unchanged. If baseUri differs, content is null and the path
     * has no listed extension, the result is GET: plus contendId. If contendId equals baseUri and
     * contains .ism/Manifest in any case, the result is MEDIA-DESCRIPTOR; otherwise, when equal,
     * it is null.
     */
    private static String createDifferentiator(DRMContentImpl drmContent,
                                               String baseUri, String contendId) {

        String url = contendId;
        String contendIdLowerCase = contendId.toLowerCase();

        if (!baseUri.equals(contendId)) {
            // Only requests that are neither HLS content nor playlist, segment or subtitle files get a "GET: " key
            boolean storable;

            // The extension tests are substring matches on the lower-cased id, so a name such as
            // data.tsv also counts as .ts and stays unprefixed.
            storable = (drmContent == null || (drmContent.getDRMContentFormat() != DRMContentFormat.HTTP_LIVE_STREAMING)) &&
                    (
                            !contendIdLowerCase.contains(".m3u8") &&
                                    !contendIdLowerCase.contains(".ts") &&
                                    !contendIdLowerCase.contains(".aac") &&
                                    !contendIdLowerCase.contains(".webvtt") &&
                                    !contendIdLowerCase.contains(".vtt")
                    );

            if (storable) {
                url = "GET: " + contendId;
            }
        } else {
            // Check if the supplied item is the Smooth Streaming manifest
            if (contendIdLowerCase.contains(".ism/manifest")) {
                url = "MEDIA-DESCRIPTOR";
            } else {
                url = null;
            }
        }

        return url;
    }

    public static String nativeHttpStoreCachedData(String baseUri,
                                                   String contendId,
                                                   long fileOffset,
                                                   long fileSize,
                                                   long headerSize,
                                                   byte[] data) {
        try {

            String.format("Storing data: baseUri=%s url=%s fileOffset=%d fileSize=%d headerSize=%d dataSize=%d",
                    baseUri, contendId, fileOffset, fileSize, headerSize, data.length);

            // With null content, only the extension test decides the "GET: " prefix. The offset is
            // appended as on retrieval.
            String differentiator = createDifferentiator(null, baseUri, contendId);
            // When the differentiator is null, string concatenation yields the text null@4096 for
            // offset 4096. Retrieval builds the identical text, so the keys still match.
            if (fileOffset != -1) {
                differentiator += "@" + fileOffset;
            }
            String mediaCacheKey = MediaCache.requestKey(baseUri, differentiator, null);

            // Stored with an empty method, status 200, no headers, and the data array itself as
            // the body.
            MediaCache.store(MediaCache.createEntry(
                    mediaCacheKey, "", 200, null, data.length, data
            ));
        } catch (Exception e) {
            String.format("Error while attempting to retrieve cached data: %s", e.getMessage());
        }

        return null;
    }

    /**
     * Native callback reporting a download; the values are not used further.
     */
    public static void nativeReportDownload(String mediaKey, String title, int type, int period,
                                            String qualityDescription, long totalSize, int bitrate,
                                            int framerateFraction, long totalDuration, int accumulatedResumeTime) {
        try {
            if (DRMAgentLogger.isLoggableV()) {
                String.format(
                        "Creating download event: mediaKey=%s title=%s type=%d period=%d qualityDescription=%s totalSize=%d bitrate=%d framerate=%d totalDuration=%d accumulatedResumeTime=%d",
                        mediaKey,
                        title,
                        type,
                        period,
                        qualityDescription,
                        totalSize,
                        bitrate,
                        framerateFraction,
                        totalDuration,
                        accumulatedResumeTime
                );
            }
        } catch (Exception e) {
            String.format("Error while creating download event: %s", e.getMessage());
        }
    }

    /**
     * Replaces this thread's context. Its overrideUrl and redirectUrls then steer every later HTTP
     * callback on the same thread.
     */
    public static void setNativeHTTPRequestContext(NativeHttpRequestContext requestContext) {
        nativeRequestContextHolder.set(requestContext);
    }

    public static NativeHttpRequestContext getNativeHTTPRequestContext() {
        return nativeRequestContextHolder.get();
    }

    /**
     * Affects only the calling thread; native requests running on other threads keep their own
     * setting.
     */
    public static void enableHTTPCachingForThread() {
        httpCachingEnabled.set(Boolean.TRUE);
    }

    public static void disableHTTPCachingForThread() {
        httpCachingEnabled.set(Boolean.FALSE);
    }

    /**
     * Stores the DRMContent instance associated with the current thread.
     *
     * @param drmContent The DRMContent instance associated with the current play reference
     */
    public static void setDRMContent(DRMContent drmContent) {
        drmContentHolder.set(drmContent);
    }

    /**
     * Returns null on a thread where setDRMContent was never called.
     */
    public static DRMContent getDRMContent() {
        return drmContentHolder.get();
    }


    /**
     * Builds version, platform, OS, CPU and memory lines. memInfo is kept only when non-null, so a
     * null argument reuses the previous one.
     */
    public static void printVersionInfo(ActivityManager.MemoryInfo memInfo) {
        if (memInfo != null) {
            memoryInfo = memInfo;
        }

        DRMAgentVersionInfo drmVersion = DRMAgent.DRMAgentFactory.getDRMVersion();

        String cpuInfo = readCPUInfo();

        // The CPU model comes from the model name field, else from Processor; the vendor comes
        // from vendor_id, else from Hardware. Either can end up null.
        String cpuModelName = getCPUInfoField(cpuInfo, "model name");
        if (cpuModelName == null) {
            cpuModelName = getCPUInfoField(cpuInfo, "Processor");
        }
        String cpuVendorId = getCPUInfoField(cpuInfo, "vendor_id");
        if (cpuVendorId == null) {
            cpuVendorId = getCPUInfoField(cpuInfo, "Hardware");
        }

        String.format("||     API Version:          v%s built on %s", drmVersion.getAPIVersion(), drmVersion.getAPIBuildDate());
        String.format("||     Platform Information: %s/%s/%d/%s", Build.MODEL, Build.PRODUCT, Build.VERSION.SDK_INT, Build.MANUFACTURER);
        String.format("||     OS Information:       %s (%d) - %s/%s/%s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT, System.getProperty("os.name"), System.getProperty("os.version"), System.getProperty("os.arch"));
        String.format("||     CPU Information:      %s/%s", cpuModelName, cpuVendorId);
        String.format("||     Memory:                Free=%s Total=%s Threshold=%s Low=%b", AesCtrUtil.formatBytes(memoryInfo.availMem), getTotalMemoryAvailable(memoryInfo), AesCtrUtil.formatBytes(memoryInfo.threshold), memoryInfo.lowMemory);
    }

    /**
     * Needs initialize to have run after any release, because coreInfo and radInfo are
     * dereferenced without checks. The generation date and type lines are skipped when their
     * values are -1.
     */
    public static void printMiscellaneousInfo() {
        String.format("||     Core agent version:   %s built on %s", coreInfo.getVersion(), coreInfo.getBuildDate());
        if (radInfo.generationDate != -1) {
            String.format("||     RAD generation:       %s", radInfo.getGenerationDate());
        }
        String.format("||     RAD expiry:           %s", radInfo.getExpirationDate());

        if (radInfo.type != -1) {
            String.format("||     RAD type:             %d", radInfo.type);
        }
    }

    private static String getTotalMemoryAvailable(ActivityManager.MemoryInfo memoryInfo) {
        // MemoryInfo.totalMem exists only from API level 16, so older releases report Not
        // Available.
        if (Build.VERSION.SDK_INT < 16) {
            return "Not Available";
        }
        return getTotalMemoryCompatV16(memoryInfo);
    }

    private static String getTotalMemoryCompatV16(ActivityManager.MemoryInfo memoryInfo) {
        return AesCtrUtil.formatBytes(memoryInfo.totalMem);
    }


    /**
     * Reads /proc/cpuinfo line by line, appending a newline after each line. A missing file or an
     * IOException yields an empty string, while an interrupted read sets the interrupt flag again
     * and throws INTERRUPTED.
     */
    private static String readCPUInfo() {
        String cpuInfo = "";

        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));

                try {
                    String line;

                    while ((line = reader.readLine()) != null) {
                        cpuInfo += line + "\n";
                    }
                } finally {
                    reader.close();
                }
            } catch (InterruptedIOException iioe) {
                Thread.currentThread().interrupt();

                String.format("Interrupted while extracting CPU information: %s",
                        iioe.getMessage());

                throw new DRMAgentException("Interrupted while extracting CPU information: " + iioe.getMessage(),
                        DRMError.INTERRUPTED);
            } catch (IOException e) {
                String.format("Error while extracting CPU information: %s", e.getMessage());
            }
        }

        return cpuInfo;

    }

    /**
     * Finds a cpuinfo value in one of two layouts: key, tab, colon, space anywhere in the text;
     * else newline, key, colon, space. Example: "model name\t: X\n" gives X. Because readCPUInfo
     * ends every line with a newline, a found value always has one after it for substring. The
     * second layout cannot match on the first line, which has no preceding newline.
     */
    private static String getCPUInfoField(String cpuInfo, String key) {
        String keyPattern = key + "\t: ";

        int keyIndex = cpuInfo.indexOf(keyPattern);

        if (keyIndex < 0) {
            keyPattern = "\n" + key + ": ";
            keyIndex = cpuInfo.indexOf(keyPattern);

            if (keyIndex < 0) {
                return null;
            }
        }

        int valueStartIndex = keyIndex + keyPattern.length();

        return cpuInfo.substring(valueStartIndex, cpuInfo.indexOf("\n", valueStartIndex));
    }

    /**
     * Result handed back to native code by the HTTP callback. mResponseCode stays -1 until a
     * cached entry, a 200 or 206 response, the license-removal path or a 404 sets it.
     * mResponseBodyLength counts the valid bytes in the pooled body buffer.
     */
    public static class HttpRequestCallbackResponse {
        /**
         * JNI network error code, see getJNINetworkError()
         */
        public int mJNIError = 0;
        public int mResponseCode = -1;
        public String mResponseHeaders;
        public int mResponseBodyLength = 0;
        /**
         * Taken from the pool; the callback's error paths return it themselves, otherwise
         * returnByteBufferToPool is the way back.
         */
        public ByteBuffer mResponseBodyByteBuffer;
    }

    /**
     * Sets the flag that the HTTP callback ORs with httpCachingEnabled, for the calling thread
     * only.
     */
    public static void enableInMemoryHTTPCachingForThread() {
        inMemoryHttpCachingEnabled.set(Boolean.TRUE);
    }

    public static void disableInMemoryHTTPCachingForThread() {
        inMemoryHttpCachingEnabled.set(Boolean.FALSE);
    }

    /**
     * Toggles native logging.
     */
    public static void enableNativeLogging(boolean enable) {
        // The native return value is discarded.
        nativeEnableNativeLogging(enable);
    }

    private static native int nativeEnableNativeLogging(boolean enable);

    /**
     * Callback invoked when the native logging for the DRM Agent wants to log an event
     */
    public static void storeNativeLogEvent(int level, String tag, String message) {
        // Forwards each native log event unchanged to AesCtrUtil.logNative.
        AesCtrUtil.logNative(level, tag, message);
    }

    // Reports analytics when the agent is initialized and analytics are not disabled
    public static synchronized void ad() {
        DRMAgentImpl impl = null;

        // If getInstance throws DRMAgentException, impl stays null and nothing happens. A report
        // goes out only for an initialized agent whose analytics are not disabled.
        try {
            impl = (DRMAgentImpl) DRMAgent.DRMAgentFactory.getInstance();
        } catch (DRMAgentException ignored) {
        }

        if ((impl != null) && (impl.isInitialized()) && !impl.isAnalyticsDisabled()) {
            AnalyticsReporter.report(impl.getContext2(), null, Collections.<String>emptyList());
        }
    }

    /**
     * Counterpart to acquireByteBufferFromPool for the buffers handed out in
     * HttpRequestCallbackResponse.
     */
    public static void returnByteBufferToPool(ByteBuffer byteBuffer) {
        ObjectPool.getByteBufferObjectPool().releaseObject(byteBuffer);
    }

    public static ByteBuffer acquireByteBufferFromPool(int capacity) {
        return ObjectPool.getByteBufferObjectPool().acquireObject(capacity);
    }
}
