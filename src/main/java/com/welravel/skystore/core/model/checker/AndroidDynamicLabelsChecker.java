/*
 * Keeps the app's dynamic UI labels in a SkyLocalization. They are loaded at startup from a
 * downloaded JSON file or from a raw resource, and refreshed from a remote URL. updateLabels
 * fetches when the URL provider has a URL; otherwise it listens for preference changes and retries
 * once the "htmllabel" key changes and a URL exists. A fetched bundle replaces the labels, and is
 * written to the file, only when its numeric version exceeds the local one. File reads and writes
 * are serialised by a static lock.
 */
package com.welravel.skystore.core.model.checker;

import android.content.Context;
import android.content.SharedPreferences;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.platform.content.LabelContent;
import com.welravel.skystore.services.platform.platform.GetLabels;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AndroidDynamicLabelsChecker implements DynamicLabelsChecker, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = AndroidDynamicLabelsChecker.class.getCanonicalName();
    private static final String DYNAMIC_LABELS_JSON_FILENAME = "dynamic_labels.json";
    /**
     * Static, so every instance in the process shares it while reading or writing the same JSON
     * file.
     */
    private static ReentrantLock jsonFileLock = new ReentrantLock();
    /**
     * Resource id whose entry name is used as the key of the version number inside a label map;
     * see getVersionKey.
     */
    private static final int LABELS_VERSION_KEY = R.string.__labels_version__;

    private final SkyPreferences skyPreferences;
    private final SkyUrlProvider skyUrlProvider;
    private SkyLocalization skyLocalization;

    public AndroidDynamicLabelsChecker(SkyPreferences skyPreferences, SkyUrlProvider skyUrlProvider) {
        this.skyPreferences = skyPreferences;
        this.skyUrlProvider = skyUrlProvider;
        this.skyLocalization = new SkyLocalization();
    }

    @Override
    public void updateLabels(boolean isDeveloperInitiated) {
        if (skyUrlProvider.dynamicLabelsUrl() != null) {
            String dynamicLabelsUrl = skyUrlProvider.dynamicLabelsUrl();
            // Developer-triggered refreshes get an extra string from resources appended to the
            // URL; other refreshes use the bare URL.
            if (isDeveloperInitiated) {
                dynamicLabelsUrl += MainAppModule.mainAppContext().getString(R.string.devToolsParamBypassCache);
            }

            fetchLabels(dynamicLabelsUrl, isDeveloperInitiated);
        } else {
            // Don't forget to trigger an update when dynamicLabelsUrl changes
            skyPreferences.unregisterOnSharedPreferenceChangeListener(this);
            // Paired with the unregister call just above, so repeated calls without a URL leave
            // one registration. onSharedPreferenceChanged later retries the fetch.
            skyPreferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    private void fetchLabels(String dynamicLabelsUrl, final boolean isDeveloperInitiated) {
        // Requests the label bundle with authenticated headers and a no-cache strategy; the first
        // lambda handles success and the second handles errors.
        new GetLabels(
                dynamicLabelsUrl,
                RequestQueueModule.requestQueue(),
                GetLabels.getGetLabelsRequestFactory(ObjectMapperModule.objectMapper(),
                        HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy())
        ).execute(result -> {
                    if (result.getContent() != null) {
                        Map<String, String> newLabels = result.getContent();
                        // The version entry must be all digits. A missing or non-numeric version
                        // skips the update silently, yet a developer-initiated run still shows the
                        // success toast.
                        if (newLabels.containsKey(getVersionKey()) && newLabels.get(getVersionKey()).matches("\\d+")) {
                            int remoteVersion = Integer.parseInt(newLabels.get(getVersionKey()));
                            int localVersion = getVersionNumber();
                            // For example, local 12 and remote 13 updates; remote 12 or 11 leaves
                            // both the labels and the file untouched.
                            if (localVersion < remoteVersion) {
                                // Only update bundle if local version is older than
                                // the remote one.
                                skyLocalization.setLabels(newLabels);
                                // Persisting the newer bundle lets readFile restore it later
                                // without a fetch.
                                writeFile(result);
                            }
                        }
                        if (isDeveloperInitiated) {
                            ToasterModule.skyToaster().toastSuccessMessage(R.string.updatedSuccessfully);
                        }
                    }
                },
                volleyError -> {
                    volleyError.fillInStackTrace();
                    if (isDeveloperInitiated) {
                        ToasterModule.skyToaster().toastMessage(R.string.updateFailed);
                    }
                }
        );
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the htmllabel key triggers anything. Unregistering before updateLabels means a
        // retry that finds a URL leaves no listener behind.
        if (key != null && key.equals("htmllabel")) {
            if (skyUrlProvider.dynamicLabelsUrl() != null) {
                skyPreferences.unregisterOnSharedPreferenceChangeListener(this);
                updateLabels(false);
            }
        }
    }

    @Override
    public SkyLocalization getSkyLocalization() {
        return skyLocalization;
    }

    @Override
    public void reset(boolean isDeveloperInitiated) {
        // Deletes the persisted bundle and clears the in-memory labels before refetching, so a
        // later readFile cannot restore the old bundle from disk.
        File dynamicLabels = new File(MainAppModule.mainAppContext().getFilesDir() + DYNAMIC_LABELS_JSON_FILENAME);
        if (dynamicLabels.exists()) {
            dynamicLabels.delete();
        }
        skyLocalization.setLabels(new HashMap<>());
        updateLabels(isDeveloperInitiated);
    }

    /**
     * Serialises the whole LabelContent with the shared mapper under the static lock. An
     * IOException is printed and swallowed, while the in-memory labels have already been updated
     * by the caller.
     */
    private void writeFile(LabelContent labels) {
        String path = MainAppModule.mainAppContext().getFilesDir() + DYNAMIC_LABELS_JSON_FILENAME;
        try {
            jsonFileLock.lock();
            Log.i(TAG, String.format("writeFile : writing to : %s", path));
            File dynamicLabelsFile = new File(path);
            if (dynamicLabelsFile.exists()) {
                dynamicLabelsFile.delete();
            }
            ObjectMapperModule.objectMapper().writer().writeValue(dynamicLabelsFile, labels);
            Log.i(TAG, String.format("writeFile : success"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            jsonFileLock.unlock();
        }
    }

    @Override
    public void readFile() {
        LabelContent labelResult = null;
        Context mainAppContext = MainAppModule.mainAppContext();
        // This cast throws ClassCastException if the app's Resources is not a SkyResources, which
        // is the type that provides getRawResourceByName.
        SkyResources mainAppResources = (SkyResources) mainAppContext.getResources();

        String path = mainAppContext.getFilesDir() + DYNAMIC_LABELS_JSON_FILENAME;
        Optional<String> defaultBundleId = EnvironmentHelper.getEnvironmentLabelOverride(mainAppContext);
        try {
            jsonFileLock.lock();
            File file = new File(path);
            if (file.exists()) {
                Log.i(TAG, String.format("readFile : Updated Bundle File : %s", path));
                labelResult = ObjectMapperModule.objectMapper().readerFor(LabelContent.class).readValue(file);
            } else if (defaultBundleId.isPresent()) {
                String rawResourceName = defaultBundleId.get();
                Log.i(TAG, String.format("readFile : Default Bundle File : %s", rawResourceName));
                int resId = mainAppResources.getRawResourceByName(rawResourceName);
                InputStream defaultLabelsResource = mainAppResources.openRawResource(resId);
                labelResult = ObjectMapperModule.objectMapper().readerFor(LabelContent.class).readValue(defaultLabelsResource);
            } else {
                Log.i(TAG, String.format("readFile : No specific Labels loaded"));
            }
            // Labels are replaced only when something was parsed; a read failure keeps whatever
            // labels were already set.
            if (labelResult != null) {
                skyLocalization.setLabels(labelResult.getContent());
                Log.i(TAG, String.format("readFile : Ok"));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            jsonFileLock.unlock();
        }
    }

    @Override
    public Integer getVersionNumber() {
        // Looks up the version key in the current labels. A value that is absent or not all digits
        // yields 0; for example "7" gives 7, while "v7" gives 0.
        String versionStringNumber = skyLocalization.getLocalizedString(LABELS_VERSION_KEY, getVersionKey(), null);
        if (versionStringNumber != null && versionStringNumber.matches("\\d+"))
            return Integer.parseInt(versionStringNumber);
        else
            return 0;
    }

    /**
     * The map key is the resource entry name of LABELS_VERSION_KEY, not the string value of that
     * resource.
     */
    private static String getVersionKey() {
        return MainAppModule.resources().getResourceEntryName(LABELS_VERSION_KEY);
    }
}
