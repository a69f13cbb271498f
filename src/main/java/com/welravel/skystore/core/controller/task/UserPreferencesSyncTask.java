/*
 * Syncs the signed-in user's audio language, subtitle language and auto-play settings between the
 * server and local preferences. run loads navigation, then getUserPreferences resolves the
 * preferences URL, fetches the server copy without caching and stores the two languages under the
 * current account id. The auto-play direction depends on the wasOffline flag: while it is set, the
 * local value is pushed to the server through updatePreferences; otherwise the server value
 * overwrites the local one. When there is no connection, a retry is scheduled to run once
 * connectivity returns.
 */
package com.welravel.skystore.core.controller.task;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.AutoPlaySettings;
import com.welravel.skystore.models.user.details.UserPreferencesContent;
import com.welravel.skystore.services.platform.user.details.GetUserPreferences;
import com.welravel.skystore.services.platform.user.details.PutUserPreferences;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.stream.StreamSupport;

public class UserPreferencesSyncTask implements Runnable {

    public static final String TAG = UserPreferencesSyncTask.class.getName();

    /**
     * Static, so one helper is shared by every instance for scheduling retries.
     */
    private static NetworkChangedUtil networkChangedUtil = NetworkChangedUtil.networkChangedUtil();

    /**
     * Static, so the flag is shared across all instances: a run that finds it already set returns
     * without doing anything.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    private final SkyAccountManager skyAccountManager;

    private final SkyUrlProvider urlProvider;

    private final SkyPreferences skyPreferences;

    private final ConnectivityChecker connectivityChecker;

    public UserPreferencesSyncTask() {
        this.skyAccountManager = AccountManagerModule.skyAccountManager();
        this.urlProvider = SkyUrlProviderModule.skyUrlProvider();
        this.skyPreferences = SkyPreferencesModule.skyPreferences();
        this.connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
    }

    /**
     * A null or empty URL means no request is made and local settings stay unchanged; the outcome
     * is handled in the success and error callbacks passed to execute.
     */
    private void getUserPreferences(MenuContentVO menuResponse) {
        final String url = getUserPreferencesUrl(menuResponse);

        if (!Strings.isNullOrEmpty(url)) {
            Log.i(TAG, String.format("UserPreferencesSyncTask: request:%s", url));
            final GetUserPreferences request = new GetUserPreferences(
                    url,
                    RequestQueueModule.requestQueue(),
                    GetUserPreferences.getGetUserPreferencesRequestFactory(
                            ObjectMapperModule.objectMapper(),
                            HeaderProviderModule.authenticatedHeaderProvider(),
                            CacheStrategyModule.noCacheStrategy()
                    )
            );

            request.execute(preferencesDto -> {
                // Responses without content or without a preferences block are ignored, so a
                // partial response never clears local settings.
                if (preferencesDto.getContent() != null && preferencesDto.getContent().getPreferences() != null) {

                    final UserPreferencesContent.Preferences serverPrefs = preferencesDto.getContent().getPreferences();
                    // Language choices are stored per account, keyed by the account id held in
                    // preferences.
                    final String accountId = skyPreferences.getString("accountid", "");

                    if (serverPrefs.getPreferredAudioTrackLanguage().isPresent()) {
                        skyPreferences.addOrUpdateUserAudioPref("languageAudio", accountId, serverPrefs.getPreferredAudioTrackLanguage().get());
                    }

                    if (serverPrefs.getPreferredSubtitlesLanguage().isPresent()) {
                        skyPreferences.addOrUpdateUserAudioPref("languageSubtitles", accountId, serverPrefs.getPreferredSubtitlesLanguage().get());
                    }

                    // wasOffline defaults to true, so a device that has never stored it pushes its
                    // local value. For example, with neither key stored, autoPlay reads as true
                    // and "true" is sent to the server.
                    if (skyPreferences.getBoolean("wasOffline", true)) {
                        updatePreferences(skyPreferences.getBoolean("autoPlay", true),
                                preferencesDto.getContent().tryGetLink(RelType.updatePreferences));
                    } else {
                        if (serverPrefs.getAutoPlay().isPresent()) {
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other string, such as "yes", stores false.
                            final boolean isAutoPlay = Boolean.parseBoolean(serverPrefs.getAutoPlay().get());
                            skyPreferences.addOrUpdateBoolean("autoPlay", isAutoPlay);
                        }
                    }
                    Log.i(TAG, "UserPreferencesSyncTask: Updated Preferences");
                }
            }, error -> {
                // Errors are only logged; no retry is scheduled from here, so the next sync
                // depends on run being called again.
                Log.e(TAG, "UserPreferencesSyncTask: ERROR", error);
            });
        }
    }

    /**
     * Pushes autoPlay to the server. wasOffline is cleared when the PUT succeeds. A failed PUT
     * or a missing link leaves it set, so the next sync tries again. The local autoPlay is always rewritten.
     */
    private void updatePreferences(boolean isAutoPlay, Optional<HypermediaLink> hypermediaLink) {
        // Both a null Optional and an absent link skip the PUT.
        if (hypermediaLink != null && hypermediaLink.isPresent()) {
            final String autoPlaySettings = String.valueOf(isAutoPlay);
            final PutUserPreferences request = new PutUserPreferences(
                    hypermediaLink.get().getHRef(),
                    new AutoPlaySettings(autoPlaySettings),
                    RequestQueueModule.requestQueue(),
                    PutUserPreferences.getRequestFactory(
                            ObjectMapperModule.objectMapper(),
                            HeaderProviderModule.authenticatedHeaderProvider()
                    )
            );

            // Only a successful PUT clears wasOffline (set when this runs), so a failed one is
            // pushed again on the next sync.
            request.execute(responseDtoBase -> skyPreferences.addOrUpdateBoolean("wasOffline", false), error -> {
                // failures are ignored
            });
        } else {
            skyPreferences.addOrUpdateBoolean("wasOffline", true);
        }
        skyPreferences.addOrUpdateBoolean("autoPlay", isAutoPlay);
    }

    /**
     * The URL from the URL provider takes priority. Only when it is null or empty is the menu
     * searched. Requires menuResponse to be non-null in that case.
     */
    private String getUserPreferencesUrl(MenuContentVO menuResponse) {
        String url = urlProvider.skyUserPreferences();

        if (Strings.isNullOrEmpty(url)) {
            MenuItemVO settingsStructured = menuResponse.getSettingsStructured();

            if (settingsStructured != null) {
                // Takes the first drill-down link under the structured settings menu whose rel
                // matches the user-preferences key, ignoring case.
                final java8.util.Optional<MenuItemLinkVO> itemLinkVOOptional = StreamSupport.stream(MenuItemVO.getDrillDownLinks(
                        settingsStructured.getItems(),
                        menuItemLinkVO ->
                                MenuItemLinkVO.REL.USER_PREFERENCES.getKey().equalsIgnoreCase(menuItemLinkVO.getRel()))).findFirst();
                // No matching link gives null. A menu with no structured settings leaves the
                // provider's empty value in place, and both stop the request in
                // getUserPreferences.
                url = itemLinkVOOptional.isPresent() ? itemLinkVOOptional.get().getHref() : null;
            }
        }
        return url;
    }

    @Override
    public void run() {
        if (isRunning.compareAndSet(false, true)) {
            try {
                final boolean isSignedIn = skyAccountManager.isSignedIn();

                final boolean isConnected = connectivityChecker.isConnected();

                Log.i(TAG, String.format("UserPreferencesSyncTask(isSignedIn:%s)(connected:%s): start", isSignedIn, isConnected));

                // If loading navigation fails, the whole task is scheduled again through
                // parallelExecute rather than retrying only the failed step.
                if (isSignedIn && isConnected) {
                    NavigationController.getInstance().loadNavigation(
                            menuResponse -> getUserPreferences(menuResponse),
                            error -> ThreadUtils.parallelExecute(UserPreferencesSyncTask.class)
                    );
                }

                // The retry is scheduled whether or not the user is signed in; the sign-in check
                // runs again when the retried task starts.
                if (!isConnected) {
                    networkChangedUtil.scheduleRetryOnConnected(TAG, () -> ThreadUtils.parallelExecute(UserPreferencesSyncTask.class));
                }

                Log.i(TAG, "UserPreferencesSyncTask: end");
            } catch (Exception e) {
                // Any exception is printed and swallowed, and the finally block releases the flag
                // so later runs are not locked out.
                e.printStackTrace();
            } finally {
                isRunning.set(false);
            }
        }
    }
}
