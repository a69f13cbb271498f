/*
 * Reads the user's info, session and device status from named configuration endpoints, round-trips
 * the language preferences through a read, a put and a second read, and checks a refused marketing
 * action. Each transaction gets its class's request factory built from the store's mapper and
 * headers, with the store's cache added for the reads. The preferences test shows that a put of
 * language settings leaves other preferences, such as autoplay, as they were.
 */
package com.welravel.skystore.services.platform.user.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.VolleyError;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.details.PreferredLanguageSettings;
import com.welravel.skystore.models.user.details.UserInfoDto;
import com.welravel.skystore.models.user.details.UserPreferencesContent;
import com.welravel.skystore.models.user.details.UserPreferencesDto;
import com.welravel.skystore.player.PlayerApplication;
import com.welravel.skystore.services.LocalStore;
import com.welravel.skystore.services.platform.user.GetDeviceStatus;
import com.welravel.skystore.services.platform.user.authentication.GetUserSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user's details, session, device status and preferences, from the navigation's endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerApplication.class) // MainApp's subclass MobileMainApp, once it is in the build
public class UserDetailsTest {
    private LocalStore store;

    @Before
    public void setUp() throws Exception {
        store = new LocalStore();
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Reads the preferences afresh on every call, so the two reads before the put are two
     * requests.
     */
    private UserPreferencesContent.Preferences preferences(String url) {
        UserPreferencesDto dto = store.run(new GetUserPreferences(url, store.queue,
                GetUserPreferences.getGetUserPreferencesRequestFactory(store.mapper, store.headers, store.cache))).value();
        return dto.getContent().getPreferences();
    }

    @Test
    public void userInfoSessionAndDeviceStatus() {
        UserInfoDto info = store.run(new GetUserInfo(store.configEndpoint("userInfo"), store.queue,
                GetUserInfo.getGetUserInfoRequestFactory(store.mapper, store.headers, store.cache))).value();
        assertEquals("Local User", info.getContent().getFullName());

        UserSessionDto session = store.run(new GetUserSessionInfo(store.configEndpoint("session"), store.queue,
                GetUserSessionInfo.getGetUserSessionInfoRequestFactory(store.mapper, store.headers, store.cache))).value();
        // The logged-in flag arrives as the text false, so it is compared as a string, while
        // outOfLocale is a boolean.
        assertEquals("false", session.getContent().getLoggedIn());
        assertFalse(session.getContent().getOutOfLocale());

        DeviceStatusDto status = store.run(new GetDeviceStatus(store.configEndpoint("deviceStatus"), store.queue,
                GetDeviceStatus.getGetDeviceStatusRequestFactory(store.mapper, store.headers, store.cache))).value();
        assertEquals(4, status.getContent().getAvailable());
    }

    @Test
    public void languagePreferencesAreKept() {
        String url = store.configEndpoint("userPreferences");
        // The preference getters return optionals, unwrapped with get().
        assertEquals("en", preferences(url).getPreferredAudioTrackLanguage().get());
        assertEquals("on", preferences(url).getAutoPlay().get());

        // The settings take subtitles first and audio second: putting de and fr comes back as
        // subtitles de and audio fr.
        store.run(new PutUserPreferences(url, new PreferredLanguageSettings("de", "fr"), store.queue,
                PutUserPreferences.getRequestFactory(store.mapper, store.headers))).value();
        UserPreferencesContent.Preferences kept = preferences(url);
        assertEquals("fr", kept.getPreferredAudioTrackLanguage().get());
        assertEquals("de", kept.getPreferredSubtitlesLanguage().get());
        // Autoplay is still on because the put carries only the two languages.
        assertEquals("on", kept.getAutoPlay().get());
    }

    /** A marketing action the server does not know reaches the caller as the server's error. */
    @Test
    public void aMarketingActionTheServerRefusesIsReported() {
        // No success is expected, so error() is read and its networkResponse gives the server's
        // status.
        VolleyError error = store.run(new PutMarketingPendingAction(store.url("/api/user/marketing"), store.queue,
                PutMarketingPendingAction.getRequestFactory(store.mapper, store.headers))).error();
        assertEquals(404, error.networkResponse.statusCode);
    }
}
