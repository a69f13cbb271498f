package com.lannebex.drmagent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lannebex.drmagent.async.DRMContentInitializationListener;
import com.lannebex.drmagent.async.UpdateRevocationDataListener;
import com.lannebex.drmagent.download.DownloadManager;
import com.lannebex.drmagent.entitlements.EntitlementDelegate;
import com.lannebex.drmagent.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * DRMAgent is the main entry point for library applications. It gives access to
 * DRM content, the secure store, the download manager and other DRM related services.
 * </p>
 * <p>
 * An instance is obtained through
 * {@link DRMAgentFactory#getInstanceAsync(DRMAgentFactory.DRMAgentInstanceCreationRequest, DRMAgentFactory.DRMAgentInstanceCreatedCallback)}.
 * Once created, the same instance is returned by subsequent calls until it is released
 * with {@link DRMAgentFactory#releaseInstance()}.
 * </p>
 */
public interface DRMAgent {
    /**
     * Tells if this instance of the DRM library has been initialized.
     *
     * @return true, if the DRM agent instance is initialized, false otherwise.
     */
    boolean isInitialized();

    /**
     * Gets a list of DomainInformation objects representing domains joined.
     *
     * @return a List of DomainInformation objects representing domains joined, if any.
     *
     * @throws DRMAgentException if there are errors retrieving the information.
     */
    List<DomainInformation> retrieveJoinedDomains() throws DRMAgentException;

    /**
     * Retrieves the PlayReady device ID.
     *
     * @return the device ID as a {@link java.util.UUID}.
     */
    UUID getPlayReadyDeviceID();

    /**
     * Cleans up the library data according to the given purge option.
     *
     * @param drmPurgeOption the option that is purging the library's data store. See {@link DRMPurgeOption}
     *
     * @throws DRMAgentException if the cleanup fails.
     */
    void cleanup(DRMPurgeOption drmPurgeOption) throws DRMAgentException;

    /**
     * Performs a secure device check.
     *
     * @param forceSecureDeviceCheck if true, the check is forced.
     * @param callback the callback notified when the check has completed.
     *
     * @return a Future producing the SecureDeviceResult.
     */
    Future<SecureDeviceResult> performSecureDeviceCheck(boolean forceSecureDeviceCheck,
                                                        SecureDeviceCheckCallback callback);

    /**
     * Returns the configuration object associated with this DRMAgent.
     *
     * @return DRMAgentConfiguration
     *
     * @see DRMAgentConfiguration
     */
    DRMAgentConfiguration getDRMAgentConfiguration();

    /**
     * Sets the {@link DRMAgentConfiguration} on this DRMAgent instance.
     *
     * @param drmAgentConfiguration the DRMAgentConfiguration object to be set for this DRMAgent instance.
     * @see DRMAgentConfiguration
     */
    void setDRMAgentConfiguration(final DRMAgentConfiguration drmAgentConfiguration);

    /**
     * Returns the secure store which can be used by the application to store
     * and retrieve application specific data.
     *
     * @return the secure store.
     */
    Map<String, Object> getDRMSecureStore();

    /**
     * Returns true if the system time is trustworthy.
     *
     * @return true if the system time is trustworthy, false otherwise.
     */
    boolean isTimeTrusted();

    /**
     * Sets the configuration for the HDMI output.
     *
     * @param hdmiControl the HDMI control setting.
     *
     * @throws DRMAgentException if the setting could not be applied.
     *
     * @see HDMIControl
     */
    void setHDMIControl(HDMIControl hdmiControl) throws DRMAgentException;

    /**
     * Updates the revocation data for the given DRMScheme.
     *
     * @param drmScheme  Scheme type for which the revocation has to be updated.
     * @param updateRevocationDataListener listener to report the update results.
     *
     * @return a Future Boolean that reports TRUE on success, or FALSE.
     *
     * @see DRMScheme
     * @see UpdateRevocationDataListener
     */
    Future<Boolean> updateRevocationDataAsync(final DRMScheme drmScheme,
                                              final UpdateRevocationDataListener updateRevocationDataListener);

    /**
     * Asynchronously returns a DRMContent object for the content activation data provided.
     *
     * @param runtimeActivationData Byte array containing the data to retrieve the DRMContent entity from
     * @param drmContentFormat      Expected DRMContentFormat of the content
     * @param drmScheme             Type of the expected DRM scheme protecting the content
     * @param initializationListener listener notified about the initialization of the DRMContent
     *
     * @return A Future producing the DRMContent.
     */
    Future<DRMContent> getDRMContentAsync(final byte[] runtimeActivationData,
                                          final DRMContentFormat drmContentFormat,
                                          final DRMScheme drmScheme,
                                          final DRMContentInitializationListener initializationListener);
    /**
     * Asynchronously returns a DRMContent object for the content URL provided.
     *
     * @param contentURL             URL of the content
     * @param drmContentFormat       Expected DRMContentFormat of the content
     * @param initializationListener listener notified about the initialization of the DRMContent
     *
     * @return A Future producing the DRMContent.
     */
    Future<DRMContent> getDRMContentAsync(final URI contentURL,
                                          final DRMContentFormat drmContentFormat,
                                          final DRMContentInitializationListener initializationListener);

    /**
     * Returns a DRMContent object for the content URL provided.
     *
     * @param contentURL            URL of the content
     * @param drmContentFormat      Expected DRMContentFormat of the content
     * @param drmScheme             Type of the expected DRM scheme protecting the content
     * @return the DRMContent.
     *
     * @throws DRMAgentException if the DRMContent could not be retrieved.
     */
    DRMContent getDRMContent(final URI contentURL,
                             final DRMContentFormat drmContentFormat,
                             final DRMScheme drmScheme) throws DRMAgentException;

    /**
     * Returns a DRMContent object for the content URL provided.
     *
     * @param contentURL             URL of the content
     * @param drmContentFormat       Expected DRMContentFormat of the content
     * @param drmScheme              Type of the expected DRM scheme protecting the content
     * @param manifestUpdateListener listener notified about media manifest updates
     * @return the DRMContent.
     *
     * @throws DRMAgentException if the DRMContent could not be retrieved.
     */
    DRMContent getDRMContent(final URI contentURL,
                             final DRMContentFormat drmContentFormat,
                             final DRMScheme drmScheme,
                             final MediaManifest.MediaManifestUpdateListener manifestUpdateListener)
            throws DRMAgentException;

    /**
     * Returns a DRMContent object for the content URL provided.
     *
     * @param contentURL             URL of the content
     * @param drmContentFormat       Expected DRMContentFormat of the content
     * @param manifestUpdateListener listener notified about media manifest updates
     *
     * @return the DRMContent.
     *
     * @throws DRMAgentException if the DRMContent could not be retrieved.
     */

    DRMContent getDRMContent(final URI contentURL,
                             final DRMContentFormat drmContentFormat,
                             final MediaManifest.MediaManifestUpdateListener manifestUpdateListener)
            throws DRMAgentException;

    /**
     * Receives the result of installEntitlementAsync.
     */
    interface InstallEntitlementCallback {
        /**
         * Notifies InstallEntitlementCallback when the requested entitlement installation
         * has been completed.
         * @param installEntitlementResponse {@link InstallEntitlementResponse}
         */
        void installEntitlementCompleted(InstallEntitlementResponse installEntitlementResponse);
    }

    /**
     * Installs an entitlement asynchronously.
     *
     * @param installEntitlementRequest the entitlement to install.
     * @param callback the callback notified when the installation has completed.
     * @return a Future producing the InstallEntitlementResponse.
     *
     * @throws DRMAgentException if the installation could not be started.
     */
    Future<InstallEntitlementResponse> installEntitlementAsync(final InstallEntitlementRequest installEntitlementRequest,
                                                               final InstallEntitlementCallback callback)
            throws DRMAgentException;

    /**
     * Responsible for getting the current DownloadManager instance.
     * @return {@link DownloadManager}
     */
    DownloadManager getDownloadManager();

    /**
     * Sets the entitlement delegate.
     * @param entitlementDelegate {@link EntitlementDelegate} the delegate to set.
     */
    void setEntitlementDelegate(EntitlementDelegate entitlementDelegate);

    /**
     * Factory class for obtaining an instance of DRMAgent class.
     */
    final class DRMAgentFactory {

        private final static String TAG = "DRMAgent";

        /**
         * Written only by the creation callable and by releaseInstance, and both do so under
         * mLock.
         */
        private static DRMAgent mDRMAgent;
        /**
         * Guards mDRMAgent. Taking it also makes a write done on the creation worker thread
         * visible to other threads.
         */
        private static Lock mLock = new ReentrantLock();

        /**
         * Callback notified about the result of an asynchronous DRMAgent instance creation.
         */
        public interface DRMAgentInstanceCreatedCallback {
            /**
             * Notifies the callback when the requested DRMAgent instance has been created.
             *
             * @param drmAgent the DRMAgent instance created.
             */
            void drmAgentInstanceCreated(DRMAgent drmAgent);

            /**
             * Notifies the callback when the DRMAgent instance creation has failed.
             *
             * @param drmError   a DRMError error indicating the nature of the failure
             * @param throwable  a Throwable containing the exception thrown at the time of failure
             */
            void drmAgentInstanceCreationFailed(DRMError drmError, Throwable throwable);
        }

        /**
         * Creation request object to be used with
         * {@link #getInstanceAsync(DRMAgentInstanceCreationRequest, DRMAgentInstanceCreatedCallback)}.
         *
         * @see DRMAgent
         * @see DRMAgentFactory#getInstanceAsync(DRMAgentInstanceCreationRequest, DRMAgentInstanceCreatedCallback)
         * @see PKIType
         */

        public static class DRMAgentInstanceCreationRequest {
            /**
             * Stays null unless setDRMAgentConfiguration is called before the request is used.
             */
            private DRMAgentConfiguration mDRMAgentConfiguration;
            private boolean mForceUseDeviceIdentifier = false;
            private DRMLogLevel mDRMLogLevel = DRMLogLevel.NONE;
            private Context mContext;
            private byte[] mRuntimeActivationData;
            private List<Pair<PKIType, InputStream>> mPKIInformation;
            private String mMediaPlayer;
            private List<DRMScheme> mDRMSchemes;
            /**
             * Fixed by the constructor used; no setter exists.
             */
            private final boolean mAlwaysUseHardwareDRM;

            /***
             * Used when no PKI information is required; hardware DRM is always used.
             * @param context App Context
             * @param runtimeActivationData Runtime Activation data
             * @param mediaPlayer mediaPlayer type
             * @param drmSchemes required DRM Schemes
             */
            public DRMAgentInstanceCreationRequest(final Context context,
                                                   final byte[] runtimeActivationData,
                                                   final String mediaPlayer,
                                                   final DRMScheme... drmSchemes) {
                Utils.DEFENSE("context", context);
                Utils.VALIDATE_RAD(runtimeActivationData);
                Utils.VALIDATE_MEDIA_PLAYER(mediaPlayer);
                Utils.DEFENSE_NO_NULL_ELEMENTS("drmSchemes", drmSchemes);
                mContext = context;
                mRuntimeActivationData = runtimeActivationData;
                // This constructor takes no PKI list; the empty list makes the creation callable
                // skip PKI installation.
                mPKIInformation = new ArrayList<Pair<PKIType, InputStream>>();
                mMediaPlayer = mediaPlayer;
                // Arrays.asList returns a fixed-size list backed by the caller's array, so later
                // writes to that array show through getDRMSchemes.
                mDRMSchemes = Arrays.asList(drmSchemes);
                // True makes getInstanceAsync require the "EXOPLAYER" media player and hardware
                // support for at least one scheme.
                mAlwaysUseHardwareDRM = true;
            }

            /***
             * Used when PKI information is required
             * @param context App Context
             * @param runtimeActivationData Runtime Activation Data
             * @param PKIInformation list of <PKIType, inputStream> pairs
             * @param mediaPlayer mediaPlayer type
             * @param drmSchemes required drmSchemes
             */
            public DRMAgentInstanceCreationRequest(final Context context,
                                                final byte[] runtimeActivationData,
                                                final List<Pair<PKIType, InputStream>> PKIInformation,
                                                final String mediaPlayer,
                                                final DRMScheme... drmSchemes) {
                Utils.DEFENSE("context", context);
                Utils.VALIDATE_RAD(runtimeActivationData);
                // Here the schemes are validated together with the PKI list rather than on their
                // own.
                Utils.VALIDATE_DRM_DATA(PKIInformation, drmSchemes);
                Utils.VALIDATE_MEDIA_PLAYER(mediaPlayer);
                mContext = context;
                mRuntimeActivationData = runtimeActivationData;
                // The caller's list is stored without copying. Its streams are read only when the
                // creation callable installs PKI.
                mPKIInformation = PKIInformation;
                mMediaPlayer = mediaPlayer;
                mDRMSchemes = Arrays.asList(drmSchemes);
                // False makes getInstanceAsync skip the media player and hardware support checks.
                mAlwaysUseHardwareDRM = false;
            }

            /***
             *
             * @return the DRMLogLevel
             */
            public DRMLogLevel getDRMLogLevel() {
                return mDRMLogLevel;
            }

            /***
             * Sets the desired log level. Default level is NONE if this method is not used.
             * @param drmLogLevel Desired DRM log level
             */
            public void setDRMLogLevel(DRMLogLevel drmLogLevel) {
                Utils.DEFENSE("drmLogLevel", drmLogLevel);
                // The factory applies this level only when getInstanceAsync creates a new agent;
                // if an instance already exists it is not used.
                mDRMLogLevel = drmLogLevel;
            }

            /***
             *
             * @return true if hardware DRM is always used otherwise false
             */
            public boolean alwaysUseHardwareDRM() {
                return mAlwaysUseHardwareDRM;
            }

            /***
             *
             * @return true if the use of the device identifier is forced
             */
            public boolean forceUseDeviceIdentifier() {
                return mForceUseDeviceIdentifier;
            }

            /**
             * Sets whether the use of the device identifier is forced.
             *
             * @param forceUseDeviceIdentifier enable (true)/ disable (false) forcing
             *                                 the use of the device identifier
             */

            public void setForceUseDeviceIdentifier(boolean forceUseDeviceIdentifier) {
                mForceUseDeviceIdentifier = forceUseDeviceIdentifier;
            }

            /***
             *
             * @return runtimeActivationData
             */
            public byte[] getRuntimeActivationData() {
                // The stored array itself is returned, so writes by the caller change this
                // request.
                return mRuntimeActivationData;
            }

            /***
             *
             * @return application context
             */
            public Context getContext() {
                return mContext;
            }

            /***
             *
             * @return mediaplayer
             */
            public String getMediaPlayer() {
                return mMediaPlayer;
            }

            /***
             * Get the DRMAgentConfiguration associated with this DRMAgentInstanceCreationRequest object
             * @return DRMAgentConfiguration
             */
            public DRMAgentConfiguration getDRMAgentConfiguration() {
                return mDRMAgentConfiguration;
            }

            /***
             * Set DRMAgentConfiguration before creating DRMAgent instance.
             * @param drmAgentConfiguration the configuration to use
             */
            public void setDRMAgentConfiguration(DRMAgentConfiguration drmAgentConfiguration) {
                // The whole request, this configuration included, is passed to the implementation
                // constructor at creation time.
                Utils.DEFENSE("drmAgentConfiguration", drmAgentConfiguration);
                mDRMAgentConfiguration = drmAgentConfiguration;
            }

            /***
             * @return list of DRM schemes
             */
            public List<DRMScheme> getDRMSchemes() { return mDRMSchemes; }


            /**
             * @return List<DRMScheme> - same as {@link #getDRMSchemes()}
             */
            public List<DRMScheme> getDRMTechnologies() {
                // Same list as getDRMSchemes().
                return getDRMSchemes();
            }
        }

            /**
             * All factory members are static, so no instance is needed.
             */
            private DRMAgentFactory() {
        }

        /**
         * Returns whether a DRM agent instance currently exists.
         *
         * @return true, if a DRM agent instance exists, false otherwise.
         *
         * @see DRMAgent
         * @see DRMAgentFactory#getInstance()
         * @see DRMAgentFactory#getInstanceAsync(DRMAgentInstanceCreationRequest, DRMAgentInstanceCreatedCallback)
         */
        public static boolean isInitialized() {
            // Locking here lets the check see an instance stored by the creation worker thread.
            mLock.lock();
            try {
                return (mDRMAgent != null);
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Purges the persisted database files of the DRM agent.
         *
         * @throws DRMAgentException if {@link DRMAgent} is already initialized or if some
         * database files could not be removed.
         *
         */
        public static void purgeDatabase(final Context context) throws DRMAgentException {
            Utils.DEFENSE("context", context);
            mLock.lock();
            try {
                // Purging is refused while an agent exists; releaseInstance must be called first.
                if (mDRMAgent != null) {
                    throw new DRMAgentException("DRMAgent is already initialized, can not fully purge database", DRMError.DRM_ALREADY_INITIALIZED);
                }
                // Delete the database files from the application's data directory
                String[] files = { "playready.hds", "widevine.db", "keyfile.dat", "secstore.db" };

                // Paths sit beside the files directory, not inside it: with getFilesDir() as
                // <data>/files, the name secstore.db resolves to <data>/secstore.db. Missing files
                // are skipped. The first failed delete aborts, so later files and the native reset
                // are left untouched.
                for (String current : files) {
                    File file = new File(context.getFilesDir().getParent() + File.separator + current);
                    if (file.exists()) {
                        if (!file.delete()) {
                            throw new DRMAgentException("Could not delete " + current, DRMError.INVALID_STATE);
                        }
                    }
                }

                // The native store reset runs only after every listed file is gone. The class is
                // looked up by name at run time, so this class compiles without it.
                final Class drmAgentNativeBridgeClass = loadClass("com.obmelia.drmagent.internal.DRMAgentNativeBridge");
                final Method databaseStoreReset = drmAgentNativeBridgeClass.getMethod("databaseStoreReset", Context.class);
                databaseStoreReset.invoke(null, context);
            } catch (final InvocationTargetException e) {
                // A DRMAgentException raised by the invoked method is passed on unchanged. Any
                // other exception is wrapped as INVALID_STATE with the target as cause.
                if (e.getTargetException() instanceof DRMAgentException) {
                    throw (DRMAgentException) e.getTargetException();
                } else {
                    throw new DRMAgentException("Can not purge database!", DRMError.INVALID_STATE, e.getTargetException());
                }
            } catch (final DRMAgentException e) {
                // DRMAgentException is unchecked, as methods without a throws clause show. It is
                // rethrown as is so the catch-all below does not wrap it again.
                throw e;
            } catch (final Exception e) {
                throw new DRMAgentException("Can not purge database!", DRMError.INVALID_STATE, e);
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Checks if hardware DRM is supported on the device for the given DRM scheme.
         * @param drmScheme the Scheme type for which hardware DRM support has to be checked
         *
         * @return true if hardware DRM of specified type is supported, false otherwise
         */
        public static boolean isHardwareDRMSupported(final DRMScheme drmScheme) {
            // This takes no lock and needs no agent instance. An unexpected target exception maps
            // to GENERAL_DRM_ERROR, while lookup failures such as a missing class map to
            // INVALID_STATE.
            try {
                final Class mediaDRMSessionHelperClass = loadClass("com.obmelia.drmagent.internal.exoplayer.drm.MediaDRMSessionHelper");
                final Method isHardwareDRMSupported = mediaDRMSessionHelperClass.getMethod("isHardwareDRMSupported", DRMScheme.class);
                return (Boolean) isHardwareDRMSupported.invoke(null, drmScheme);
            } catch (final InvocationTargetException e) {
                if (e.getTargetException() instanceof DRMAgentException) {
                    throw (DRMAgentException) e.getTargetException();
                } else {
                    throw new DRMAgentException("Can not check if a hardware DRM is supported for " + drmScheme, DRMError.GENERAL_DRM_ERROR, e.getTargetException());
                }
            } catch (final DRMAgentException e) {
                throw e;
            } catch (final Exception e) {
                throw new DRMAgentException("Can not check if a hardware DRM is supported for " + drmScheme, DRMError.INVALID_STATE, e);
            }
        }

        private static Class loadClass(final String className) throws ClassNotFoundException {
            return getClassLoader().loadClass(className);
        }

        /**
         * The factory's own loader is preferred, then the thread's context loader. If both are
         * null this throws INVALID_STATE, which callers catch and rethrow unchanged.
         */
        private static ClassLoader getClassLoader() {
            ClassLoader classLoader = DRMAgentFactory.class.getClassLoader();
            if (classLoader == null) {
                classLoader = Thread.currentThread().getContextClassLoader();
            }
            if (classLoader == null) {
                throw new DRMAgentException("Could not obtain class loader", DRMError.INVALID_STATE);
            }
            return classLoader;
        }

        /**
         * Sets the callback used for delivering log records from the DRM agent.
         *
         * @param drmLogCallback - the callback to provide log messages to the integrator.
         *
         * @see DRMLogCallback
         */
        public static void setDRMLogCallback(final DRMLogCallback drmLogCallback) {
            // Errors are mapped the same way as in purgeDatabase; this takes no lock.
            try {
                final Class drmAgentLoggerClass = loadClass("com.obmelia.drmagent.internal.logging.DRMAgentLogger");
                final Method setDRMLogCallback = drmAgentLoggerClass.getMethod("setDRMLogCallback", DRMLogCallback.class);
                setDRMLogCallback.invoke(null, drmLogCallback);
            } catch (final InvocationTargetException e) {
                if (e.getTargetException() instanceof DRMAgentException) {
                    throw (DRMAgentException) e.getTargetException();
                } else {
                    throw new DRMAgentException("Can not set DRM log callback!", DRMError.INVALID_STATE, e.getTargetException());
                }
            } catch (final DRMAgentException e) {
                throw e;
            } catch (final Exception e) {
                throw new DRMAgentException("Can not set DRM log callback!", DRMError.INVALID_STATE, e);
            }
        }

        /**
         * Asynchronously creates the DRMAgent instance, or returns the existing one.
         * <p>
         * Any exception encountered during DRMAgent instance creation is reported using
         * the provided DRMAgentInstanceCreatedCallback (#drmAgentInstanceCreationFailed)
         * along with the Exception thrown.
         * </p>
         *
         * @return Future<DRMAgent> producing the DRMAgent instance.
         *
         * @throws DRMAgentException if hardware DRM is required but not supported.
         *
         * @see DRMAgent
         * @see DRMAgentFactory.DRMAgentInstanceCreatedCallback
         * @see DRMAgentInstanceCreationRequest
         */

        public static Future<DRMAgent> getInstanceAsync(final DRMAgentInstanceCreationRequest drmAgentInstanceCreationRequest,
                                                        final DRMAgentInstanceCreatedCallback drmAgentInstanceCreatedCallback) {
            // These checks and the hardware checks below run on the caller's thread, so their
            // failures are thrown here and never reach the callback.
            Utils.DEFENSE("DRMAgentInstanceCreationRequest", drmAgentInstanceCreationRequest);
            Utils.DEFENSE("context", drmAgentInstanceCreationRequest.getContext());

            // Validate hardware DRM support:
            if (drmAgentInstanceCreationRequest.alwaysUseHardwareDRM()) {
                // Only an exact, case-sensitive "EXOPLAYER" passes.
                if (!drmAgentInstanceCreationRequest.getMediaPlayer().equals("EXOPLAYER")) {
                    throw new DRMAgentException("Hardware DRM is not supported with selected player!", DRMError.NOT_SUPPORTED);
                }
                // Check if the device supports at least one of the DRM schemes required by the application:
                boolean hardwareDRMSupported = false;
                // One supported scheme is enough, but every scheme is still queried, and an
                // exception from any query reaches the caller directly. An empty scheme list
                // leaves the flag false and ends in NOT_SUPPORTED.
                for (DRMScheme drmScheme : drmAgentInstanceCreationRequest.getDRMSchemes()) {
                    if (isHardwareDRMSupported(drmScheme)) {
                        hardwareDRMSupported = true;
                    }
                }
                if (!hardwareDRMSupported) {
                    throw new DRMAgentException("Hardware DRM is not supported!", DRMError.NOT_SUPPORTED);
                }
            }

            final Callable<DRMAgent> drmAgentCallable = new Callable<DRMAgent>() {
                @Override
                public DRMAgent call() throws Exception {
                    // The handler targets the main looper, so callbacks run on the main thread,
                    // not on the worker thread.
                    final Looper mainLooper = Looper.getMainLooper();
                    final Handler handler = new Handler(mainLooper);
                    // The lock is held for the whole creation, so concurrent getInstanceAsync
                    // calls run one after another. A later call finds mDRMAgent set and returns
                    // it, ignoring its own request's log level, PKI list and schemes.
                    mLock.lock();
                    try {
                        // An existing instance is returned whatever this request contains.
                        if (mDRMAgent != null) {
                            postInstanceCreatedMessage(
                                    handler,
                                    drmAgentInstanceCreatedCallback,
                                    mDRMAgent
                            );
                            return mDRMAgent;
                        } else {
                            // Initialize log level:
                            loadClass("com.obmelia.drmagent.internal.logging.DRMAgentLogger")
                                    .getMethod("setLogLevel", DRMLogLevel.class)
                                    .invoke(null, drmAgentInstanceCreationRequest.getDRMLogLevel());

                            // Process the provided PKIInformation, if any:
                            if (drmAgentInstanceCreationRequest.mPKIInformation != null
                                    && !drmAgentInstanceCreationRequest.mPKIInformation.isEmpty()) {
                                // PKI is installed after the log level is set and before the
                                // implementation is constructed. Without PKI pairs this step is
                                // skipped.
                                final Class drmAgentNativeBridgeClass = loadClass("com.obmelia.drmagent.internal.DRMAgentNativeBridge");
                                final Method installPKIMethod = drmAgentNativeBridgeClass.getMethod("installPKI", Context.class, PKIType.class, InputStream.class);

                                // Pairs are installed in list order. The first failing pair aborts
                                // creation, and no instance is stored.
                                for (Pair<PKIType, InputStream> pkiPair : drmAgentInstanceCreationRequest.mPKIInformation) {
                                    installPKIMethod.invoke(null, drmAgentInstanceCreationRequest.mContext, pkiPair.first, pkiPair.second);
                                }
                            }

                            final Class drmAgentImplClass = loadClass("com.obmelia.drmagent.internal.DRMAgentImpl");
                            final Constructor drmAgentImplConstructor = drmAgentImplClass.getConstructor(DRMAgentInstanceCreationRequest.class);
                            // Assigned only after the constructor returns, so a failing
                            // constructor leaves mDRMAgent null and a later call can try again.
                            mDRMAgent = (DRMAgent) drmAgentImplConstructor.newInstance(drmAgentInstanceCreationRequest);
                            // The callback is posted while the lock is still held, but it only
                            // runs later on the main thread.
                            postInstanceCreatedMessage(handler,
                                    drmAgentInstanceCreatedCallback,
                                    mDRMAgent);
                            return mDRMAgent;
                        }
                    } catch (final InvocationTargetException e) {
                        // The callback and the Future both receive the unwrapped
                        // DRMAgentException of the target.
                        if (e.getTargetException() instanceof DRMAgentException) {
                            final DRMAgentException drme = (DRMAgentException) e.getTargetException();
                            postInstanceCreationFailedMessage(handler, drmAgentInstanceCreatedCallback, drme.getDRMError(), drme);
                            throw drme;
                        } else {
                            postInstanceCreationFailedMessage(handler, drmAgentInstanceCreatedCallback, DRMError.INVALID_STATE, e.getTargetException());
                            throw new DRMAgentException("Can not initialize DRM Agent.", DRMError.INVALID_STATE, e.getTargetException());
                        }
                    } catch (final DRMAgentException e) {
                        postInstanceCreationFailedMessage(handler,
                                drmAgentInstanceCreatedCallback,
                                e.getDRMError(),
                                e );
                        throw e;
                    } catch (final Throwable e) {
                        // Catching Throwable means Errors also reach the callback, and the Future
                        // fails with INVALID_STATE.
                        postInstanceCreationFailedMessage(handler,
                                drmAgentInstanceCreatedCallback,
                                DRMError.INVALID_STATE,
                                e);
                        throw new DRMAgentException("Can not initialize DRM Agent.", DRMError.INVALID_STATE, e);
                    } finally {
                        mLock.unlock();
                    }
                }
            };
            // Each call creates its own single-thread executor, so each request runs on a separate
            // worker thread.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            // Future.get() reports a failure as an ExecutionException whose cause is the
            // DRMAgentException thrown in call().
            final Future<DRMAgent> future = executorService.submit(drmAgentCallable);
            executorService.shutdown();
            return future;
        }

        /**
         * With a null callback nothing is posted and the Future is the only result.
         */
        private static void postInstanceCreatedMessage(final Handler handler, final DRMAgentInstanceCreatedCallback drmAgentInstanceCreatedCallback, final DRMAgent drmAgent) {
            if (drmAgentInstanceCreatedCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        drmAgentInstanceCreatedCallback.drmAgentInstanceCreated(drmAgent);
                    }
                });
            }
        }

        /**
         * With a null callback nothing is posted; the failure is seen only through the Future.
         */
        private static void postInstanceCreationFailedMessage(final Handler handler, final DRMAgentInstanceCreatedCallback drmAgentInstanceCreatedCallback, final DRMError drmError, final Throwable throwable) {
            if (drmAgentInstanceCreatedCallback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        drmAgentInstanceCreatedCallback.drmAgentInstanceCreationFailed(drmError, throwable);
                    }
                });
            }
        }

        /**
         * Returns the existing DRMAgent instance, or throws a DRMAgentException if none exists.
         *
         * @return the instance of the DRMAgent running in the current process.
         *
         * @see DRMAgent
         * @see DRMAgentFactory#isInitialized()
         */
        public static DRMAgent getInstance() {
            // This never blocks on creation. With no instance it throws INVALID_STATE instead of
            // returning null.
            mLock.lock();
            try {
                if (mDRMAgent != null) {
                    return mDRMAgent;
                } else {
                    throw new DRMAgentException("No DRM agent instance available - have you called DRMAgentFactory.getInstance(context,...) in this process yet?", DRMError.INVALID_STATE);
                }
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Uninitializes and releases the current instance of the DRM agent, if any.
         */
        public static void releaseInstance() {
            // With no instance this does nothing.
            mLock.lock();
            try {
                if (mDRMAgent != null) {
                    try {
                        // mDRMAgent is always created from this class, so uninitialize is invoked
                        // on an instance of it.
                        final Class drmAgentImplClass = loadClass("com.obmelia.drmagent.internal.DRMAgentImpl");
                        final Method uninitialize = drmAgentImplClass.getMethod("uninitialize");
                        uninitialize.invoke(mDRMAgent);
                        // Cleared only after uninitialize returns normally. On failure the
                        // instance stays registered and the exception propagates.
                        mDRMAgent = null;
                    } catch (final InvocationTargetException e) {
                        if (e.getTargetException() instanceof DRMAgentException) {
                            throw (DRMAgentException) e.getTargetException();
                        } else {
                            throw new DRMAgentException("Can not uninitialize DRM Agent.", DRMError.INVALID_STATE, e.getTargetException());
                        }
                    } catch (final DRMAgentException e) {
                        throw e;
                    } catch (final Exception e) {
                        throw new DRMAgentException("Can not uninitialize DRM Agent.", DRMError.INVALID_STATE, e);
                    }
                }
            } finally {
                mLock.unlock();
            }
        }

        /**
         * Returns the version information of the DRM agent.
         *
         * @return the version, build date and build number of the DRM agent
         */
        public static DRMAgentVersionInfo getDRMVersion() throws DRMAgentException {
            // This neither reads mDRMAgent nor takes the lock, so it works without an agent. With
            // build date D and number 42, the second argument becomes "D (42) - Java version".
            try {
                final Class versionClass = loadClass("com.obmelia.drmagent.internal.Version");
                final String drmAgentVersion = (String) versionClass.getField("AGENT_VERSION").get(null);
                final String buildDate = (String) versionClass.getField("AGENT_BUILD_DATE").get(null);
                final String buildNumber = (String) versionClass.getField("AGENT_BUILD_NUMBER").get(null);

                return new DRMAgentVersionInfo(drmAgentVersion, buildDate + " (" + buildNumber + ") - Java version");
            } catch (final Exception e) {
                throw new DRMAgentException("Can not retrieve the DRM Agent version info.", DRMError.INVALID_STATE, e);
            }
        }
    }
}
