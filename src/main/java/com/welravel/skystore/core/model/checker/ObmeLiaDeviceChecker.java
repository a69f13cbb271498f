/*
 * Decides whether the device counts as secure and caches the first answer in a static volatile
 * field shared by all instances. isSecureDevice asks the DRM agent wrapper and converts its result
 * according to the root-restriction setting. It then ANDs that with the app's own isSecure() flag
 * before caching the answer and passing it to the callback; any exception caches an insecure
 * result instead. handleSecureDeviceCheck turns an insecure result into an error dialog activity
 * and finishes the calling activity.
 */
package com.welravel.skystore.core.model.checker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.support.util.Log;
import com.lannebex.drmagent.SecureDeviceCheckCallback;
import com.lannebex.drmagent.SecureDeviceResult;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;

public class ObmeLiaDeviceChecker implements SecureDeviceChecker {

    /**
     * Carries the log line of an insecure result so that it can be reported as a non-fatal
     * exception.
     */
    private class RootDetectionException extends Exception {
        RootDetectionException(String message) {
            super(message);
        }
    }

    private static final String TAG = ObmeLiaDeviceChecker.class.getCanonicalName();
    private final Context context;
    private final DrmAgentWrapper drmAgentWrapper;
    private final boolean rootRestricted;
    /**
     * Static and volatile because it is written from the DRM callback and read without the lock on
     * the fast path of isSecureDevice.
     */
    private static volatile SecureDeviceVO secureDeviceVO;
    private static final ReentrantLock lock = new ReentrantLock();

    public ObmeLiaDeviceChecker(Context context, DrmAgentWrapper drmAgentWrapper, boolean rootRestricted) {
        this.context = context;
        this.drmAgentWrapper = drmAgentWrapper;
        this.rootRestricted = rootRestricted;
    }

    @Override
    public void isSecureDevice(IsSecureDeviceCallback callback) {
        // The unlocked read skips locking once a result is cached. The re-check under the lock
        // returns any result that was cached while this caller waited.
        if (secureDeviceVO == null) {
            lock.lock();
            try {
                if (secureDeviceVO != null) {
                    if (callback != null) {
                        callback.onCompleted(secureDeviceVO);
                    }
                    return;
                }
                drmAgentWrapper.isSecureDevice(this.context, new SecureDeviceCheckCallback() {
                    @Override
                    public void onCompleted(SecureDeviceResult secureDeviceResult) {
                        // The cache is filled before the caller's callback runs, so the callback
                        // and any later caller see the same value.
                        secureDeviceVO = getFinalSecureDevice(getSecureDeviceVO(secureDeviceResult));

                        if (callback != null) {
                            callback.onCompleted(secureDeviceVO);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
                FirebaseEventLogger.logNonFatal(new Exception(String.format("Failed isSecureDevice: [%s]", TAG), e));

                // A failing check is cached as insecure, so later calls return that result without
                // querying again.
                secureDeviceVO = getFinalSecureDevice(SecureDeviceVO.Builder().isSecure(false).build());

                if (callback != null) {
                    callback.onCompleted(secureDeviceVO);
                }
            } finally {
                lock.unlock();
            }

        } else {
            if (callback != null) {
                callback.onCompleted(secureDeviceVO);
            }
        }
    }

    /**
     * Maps the agent's result to the app's view object. With rootRestricted false, every result is
     * secure. Otherwise an executable, directory-permission or file-system failure means insecure.
     * Blacklisted-app data is not set here.
     */
    private SecureDeviceVO getSecureDeviceVO(final SecureDeviceResult secureDeviceResult) {
        // Creating dataContainer object
        final SecureDeviceVO.Builder secureDeviceVOBuilder = SecureDeviceVO.Builder();

        if (rootRestricted) {
            Log.i(TAG, String.format("isSecureDevice() == %s", secureDeviceResult.isSecureDevice()));

            if (secureDeviceResult.isSecureDevice()) {
                secureDeviceVOBuilder.isSecure(true);
            } else {
                // Not secure; check whether any of the three checks failed.
                if (secureDeviceResult.mExecutableCheckFailed || secureDeviceResult.mDirectoryPermissionCheckFailed || secureDeviceResult.mFileSystemCheckFailed) {
                    secureDeviceVOBuilder.isSecure(false);

                    Log.e(TAG, String.format("mExecutableCheckFailed == %1$s, mDirectoryPermissionCheckFailed == %2$s, mFileSystemCheckFailed == %3$s", secureDeviceResult.mExecutableCheckFailed, secureDeviceResult.mDirectoryPermissionCheckFailed, secureDeviceResult.mFileSystemCheckFailed));
                } else if (secureDeviceResult.mPropertyCheckFailed) {

                    // A failed property check alone still counts as secure.
                    secureDeviceVOBuilder.isSecure(true);

                }
            }
        } else {
            // No root restriction: always treated as secure
            secureDeviceVOBuilder.isSecure(true);
        }

        return secureDeviceVOBuilder.build();
    }

    /**
     * Returns the installed app's label for a package name, or the package name itself when the
     * package is not found.
     */
    private String getAppName(String blackAppStr) {

        final PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(blackAppStr, 0);
            if (applicationInfo != null) {
                blackAppStr = (String) packageManager.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, String.format("Could not find app name %s", blackAppStr), e);
        }
        return blackAppStr;
    }

    /**
     * Returns isSecure() unchanged. Only an insecure result shows a dialog: the blacklisted-apps
     * message when showBlackListedAppsDialog() is set, and the rooted-device message otherwise.
     */
    public static boolean handleSecureDeviceCheck(@Nonnull SecureDeviceVO secureDeviceVO, @Nonnull Activity activity) {
        boolean secureDevice = secureDeviceVO.isSecure();

        if (!secureDevice) {
            Resources resources = activity.getResources();
            if (secureDeviceVO.showBlackListedAppsDialog()) {
                Iterator<String> restrictedAppsFoundIterator = secureDeviceVO.getBlackListedApps().iterator();
                StringBuilder desc = new StringBuilder();

                // Joins the names with ", " and adds nothing after the last one; for example, [A,
                // B, C] becomes "A, B, C".
                while (restrictedAppsFoundIterator.hasNext()) {
                    desc.append(restrictedAppsFoundIterator.next());
                    desc.append(restrictedAppsFoundIterator.hasNext() ? ", " : "");
                }

                showDialogError(
                        activity,
                        resources.getString(R.string.errorBlacklistAppsTitle),
                        resources.getString(R.string.errorBlacklistAppsBody, desc.toString())
                );
            } else {
                showDialogError(
                        activity,
                        resources.getString(R.string.errorRootedRestrictionTitle),
                        resources.getString(R.string.errorRootedRestrictionBody)
                );
                // Analytics for the error message is recorded only in the rooted-device case.
                AnalyticsForErrorMessage.ERROR_ROOTED_RESTRICTION_BODY.setAnalyticsMessageForErrors();
            }
        }

        return secureDevice;
    }

    private static void showDialogError(@Nonnull Activity activity, @Nonnull String title, @Nonnull String message) {
        // Finishing the caller right after starting the dialog leaves only the error screen in
        // front.
        activity.startActivity(NavigationController.getSkyGenericDialogIntent(activity, title, message, AlertType.ERROR));
        activity.finish();
    }

    /**
     * Combines the agent-based answer with MainAppModule.mainApp().isSecure(); the device is
     * secure only if both are, so true and false gives false. Blacklist data from the input is
     * carried over unchanged.
     */
    private SecureDeviceVO getFinalSecureDevice(SecureDeviceVO result) {
        boolean isSecureSkyStore = result.isSecure();
        boolean isSecureArxan = MainAppModule.mainApp().isSecure();
        boolean isSecure = isSecureSkyStore && isSecureArxan;

        String echo = String.format("[ObmeLiaIsSecure:%s] [ArxanDetectionIsSecure:%s] [isSecure:%s]", Boolean.toString(isSecureSkyStore), Boolean.toString(isSecureArxan), Boolean.toString(isSecure));
        Log.i(TAG, echo);


        // Reports only insecure combinations, and the message carries the log line so that both
        // inputs appear in the report.
        if (!((isSecureSkyStore && isSecureArxan))) {
            FirebaseEventLogger.logNonFatal(new RootDetectionException(echo));
        }

        return SecureDeviceVO.Builder()
                .isSecure(isSecure)
                .blackListedApps(result.getBlackListedApps())
                .showBlackListedAppsDialog(result.showBlackListedAppsDialog())
                .build();
    }
}
