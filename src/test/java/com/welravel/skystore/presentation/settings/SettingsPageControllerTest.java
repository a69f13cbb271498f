package com.welravel.skystore.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welravel.skystore.app.RebootableMobileMainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.presentation.LocalApp;
import com.welravel.skystore.presentation.settings.settingsFragments.AboutUsActivity;

import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StoreServer;

/**
 * The settings as the browse menu's settings button opens them, on the server's settings tree: the
 * pages listed under their groups as the account allows, and a page's action reaching the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RebootableMobileMainApp.class)
public class SettingsPageControllerTest {
    private LocalApp app;

    @Before
    public void start() throws Exception {
        app = new LocalApp();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void theMenusSettingsListTheServersPagesAndAutoPlayIsKeptInTheUsersPreferences() throws Exception {
        signIn();
        SettingsPageController settings = openFromMenu();
        List<String> pages = LocalApp.texts(settings);
        assertTrue(pages.toString(), pages.containsAll(List.of("Account", "PIN management", "Preferences", "Auto-play", "Language",
                "Streaming and downloads", "Help", "FAQ", "Email us", "About", "About Sky Store", "Terms and conditions")));
        assertFalse(pages.toString(), pages.contains("Sign in"));

        find(settings, "Auto-play").performClick();
        SkySwitchGroup autoPlay = LocalApp.await(() -> {
            SkySwitchGroup s = settings.findViewById(R.id.switch_auto_play);
            return s != null && s.getVisibility() == View.VISIBLE ? s : null;
        }, "the auto-play switch");
        boolean on = autoPlay.isChecked();
        autoPlay.setChecked(!on);
        LocalApp.await(() -> String.valueOf(!on).equals(serverAutoPlay()), "auto-play kept on the server");
        assertEquals(!on, SkyPreferencesModule.skyPreferences().getBoolean("autoPlay", on));
    }

    /** An auto-play change the server did not take is kept: the page shows it again rather than the server's older value. */
    @Test
    public void anAutoPlayChangeTheServerMissedIsShownAgain() throws Exception {
        signIn();
        SettingsPageController settings = openFromMenu();
        find(settings, "Auto-play").performClick();
        SkySwitchGroup autoPlay = autoPlaySwitch(settings, null);
        if (!autoPlay.isChecked()) {
            autoPlay.setChecked(true);
            LocalApp.await(() -> "true".equals(serverAutoPlay()), "auto-play on, on the server");
        }
        autoPlay.setChecked(false);
        LocalApp.await(() -> "false".equals(serverAutoPlay()), "auto-play off, on the server");
        LocalApp.settle();

        int port = app.server.port();
        app.server.stop();
        autoPlay.setChecked(true);
        LocalApp.settle();

        // the server is back with the value it started with, which the app reads as off
        StoreServer back = StoreServer.start(StoreServer.findRoot(), port);
        try {
            settings.onBackPressed();
            LocalApp.settle();
            find(settings, "Auto-play").performClick();
            assertTrue(autoPlaySwitch(settings, autoPlay).isChecked());
        } finally {
            back.stop();
        }
    }

    /** The auto-play page's switch once its value is loaded (the page's spinner gone), another than the one given. */
    private static SkySwitchGroup autoPlaySwitch(SettingsPageController settings, SkySwitchGroup not) {
        return LocalApp.await(() -> {
            SkySwitchGroup s = settings.findViewById(R.id.switch_auto_play);
            return s != null && s != not && ((View) s.getParent()).findViewById(R.id.progressAnimation).getVisibility() == View.GONE ? s : null;
        }, "the auto-play switch");
    }

    /** Pages restricted to a signed-in user are left out, the sign-in page is offered instead. */
    @Test
    public void signedOutTheAccountsPagesGiveWayToSignIn() {
        SettingsPageController settings = openFromMenu("About Sky Store");
        List<String> pages = LocalApp.texts(settings);
        assertTrue(pages.toString(), pages.containsAll(List.of("Sign in", "Streaming and downloads", "Help", "About Sky Store")));
        for (String hidden : List.of("Account", "PIN management", "Auto-play", "Language")) {
            assertFalse(pages.toString(), pages.contains(hidden));
        }
    }

    /** About us opens the about-us screen on the item's banner link; a page with one external link opens it in the web page screen. */
    @Test
    public void aboutUsAndAnExternalPageOpenTheirScreensOnTheItemsLinks() {
        SettingsPageController settings = openFromMenu("About Sky Store");

        find(settings, "About Sky Store").performClick();
        ShadowActivity.IntentForResult aboutUs = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(AboutUsActivity.class.getName(), aboutUs.intent.getComponent().getClassName());
        assertEquals(app.base() + "/api/settings/about-us", aboutUs.intent.getStringExtra("paramEndpoint"));

        find(settings, "Accessibility").performClick();
        ShadowActivity.IntentForResult page = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(WebExternalActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals(app.base() + "/pages/accessibility", page.intent.getStringExtra("paramUrl"));
    }

    /** The cookies item (titled by its navId) opens the app's own cookies page. */
    @Test
    public void cookiesOpenTheAppsCookiesPage() {
        SettingsPageController settings = openFromMenu("settings-cookies");
        find(settings, "settings-cookies").performClick();
        LocalApp.settle();
        TextView body = LocalApp.await(() -> {
            TextView t = settings.findViewById(R.id.txt_body);
            return t != null && t.isShown() && t.getText().length() > 0 ? t : null;
        }, "the cookies page");
        String text = body.getText().toString();
        assertTrue(text, text.startsWith("Cookies") && text.contains("This app keeps small pieces of data on your device"));
    }

    /** My details' change button opens the user's details in the web page screen. */
    @Test
    public void myDetailsChangeOpensTheUsersDetailsPage() {
        signIn();
        SettingsPageController details = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsAccountUser));
        LocalApp.tap(details, R.id.btn_change_user_info);
        Intent page = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(WebExternalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WebExternalActivity.State.UserDetails.ordinal(), page.getIntExtra("paramState", -1));
    }

    /** A user who left a detail empty (here the family name) sees My details without that detail's row. */
    @Test
    public void myDetailsLeaveOutAnEmptyDetail() {
        app.server.setUserDetail("familyName", "");
        signIn();
        SettingsPageController details = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsAccountUser));
        LocalApp.await(() -> LocalApp.texts(details).contains("local.user@127.0.0.1"), "the user's details");
        assertTrue(LocalApp.texts(details).toString(), LocalApp.texts(details).containsAll(List.of("Local", "local.user")));
        assertFalse(details.findViewById(R.id.txt_family_name).isShown());
    }

    /** My details that failed to load show the error page; its retry, once the server answers, shows the details again. */
    @Test
    public void myDetailsRetriedAfterAFailedLoadShowAgain() throws Exception {
        signIn();
        int port = app.server.port();
        app.server.stop();
        SettingsPageController details = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsAccountUser));
        LocalApp.await(() -> details.findViewById(R.id.content_error) != null && details.findViewById(R.id.content_error).isShown(), "the error page");

        StoreServer back = StoreServer.start(StoreServer.findRoot(), port);
        try {
            LocalApp.tap(details, R.id.btn_retry);
            LocalApp.await(() -> LocalApp.texts(details).contains("local.user@127.0.0.1"), "the user's details");
            View page = (View) details.findViewById(R.id.txt_first_name).getParent().getParent();
            assertTrue(page.findViewById(R.id.container).isShown());
        } finally {
            back.stop();
        }
    }

    /** Streaming and downloads' switches are labelled; asking before streaming on a mobile network, turned off, is kept. */
    @Test
    public void theStreamingSwitchesAreLabelledAndKept() {
        SettingsPageController streaming = app.open(SettingsPageController.class,
                NavigationController.getSettingsIntent(MainAppModule.mainAppContext(), ContentType.SettingsStreaming));
        List<String> labels = List.of(streaming.getString(R.string.settingsNotifyUsingMobile), streaming.getString(R.string.settingsNotifyDownloadingAndStreaming));
        LocalApp.await(() -> LocalApp.texts(streaming).containsAll(labels), "the labelled switches");
        LocalApp.tap(streaming, R.id.switch_notify_using_3g);
        assertFalse(SkyPreferencesModule.skyPreferences().getBoolean("SETTINGS_NOTIFY_USING_3G", true));
    }

    /** Opened on a page by its content type alone, the settings load their menu and open that page. */
    @Test
    public void openedByAPagesContentTypeTheSettingsLoadTheirMenuAtThatPage() {
        SettingsPageController streaming = app.open(SettingsPageController.class,
                SettingsPageController.getNavigationIntent(MainAppModule.mainAppContext(), ContentType.SettingsStreaming));
        List<String> labels = List.of(streaming.getString(R.string.settingsNotifyUsingMobile), streaming.getString(R.string.settingsNotifyDownloadingAndStreaming));
        LocalApp.await(() -> LocalApp.texts(streaming).containsAll(labels), "the streaming page");
    }

    /** The account row's sign-out asks first: a cancel keeps the account, a confirmation signs out and closes the settings. */
    @Test
    public void signingOutFromTheSettingsAsksFirst() {
        signIn();
        SettingsPageController settings = openFromMenu();
        SkyAccountManager accounts = AccountManagerModule.skyAccountManager();

        find(settings, settings.getString(R.string.signOut)).performClick();
        ShadowActivity.IntentForResult ask = LocalApp.await(() -> shadowOf(settings).getNextStartedActivityForResult(), "the question");
        shadowOf(settings).receiveResult(ask.intent, 2, null);
        LocalApp.settle();
        assertTrue(accounts.isSignedIn());
        assertFalse(settings.isFinishing());

        find(settings, settings.getString(R.string.signOut)).performClick();
        ask = LocalApp.await(() -> shadowOf(settings).getNextStartedActivityForResult(), "the question");
        shadowOf(settings).receiveResult(ask.intent, 10, null);
        LocalApp.settle();
        assertFalse(accounts.isSignedIn());
        assertTrue(settings.isFinishing());
    }

    private void signIn() {
        shadowOf(AccountManager.get(app.application)).addAccount(
                new Account("viewer@local", app.application.getString(com.welravel.skystore.app.R.string.account_type)));
    }

    private SettingsPageController openFromMenu() {
        return openFromMenu("Auto-play");
    }

    /** The browse screen's settings button, then the settings it starts, once they list the page named. */
    private SettingsPageController openFromMenu(String page) {
        BrowseActivity browse = app.open(BrowseActivity.class, BrowseActivity.getBrowseIntent(MainAppModule.mainAppContext()));
        menuSettingsButton(browse).performClick();
        Intent intent = shadowOf(browse).getNextStartedActivity();
        assertEquals(SettingsPageController.class.getName(), intent.getComponent().getClassName());
        SettingsPageController settings = app.open(SettingsPageController.class, intent);
        LocalApp.await(() -> LocalApp.texts(settings).contains(page), "the settings pages");
        return settings;
    }

    /** The settings button of the browse menu's header row (its list makes each row as it shows it). */
    private static View menuSettingsButton(BrowseActivity browse) {
        ListView menu = browse.findViewById(R.id.list_menu);
        LocalApp.await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0, "the browse menu");
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            View button = row == null ? null : row.findViewById(R.id.btn_settings_icon);
            if (button != null) return button;
        }
        throw new AssertionError("no settings button in the browse menu");
    }

    private String serverAutoPlay() {
        try {
            return new ObjectMapper().readTree(new URL(app.base() + "/api/user/preferences")).path("content").path("preferences").path("autoplay").asText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown text view with this text. */
    static TextView find(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no " + text + " in " + LocalApp.texts(activity));
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
