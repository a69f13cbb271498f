/*
 * Handles view intents whose URI has an n segment followed by more text, turning them into in-app
 * navigation. handleDeepLink checks the intent, records a deeplink analytics state and takes the
 * segment after n as the path. It then asks NavigationController to load the menu asynchronously.
 * The callback starts My Library, a structured settings page or a catalog browse screen, and a
 * load error starts the home browse screen. On success the intent's action and data are cleared so
 * the same link is not handled again.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Deep Link Handler for links regarding navigation
 */
public class NavigationDeepLinkHandler implements DeepLinkHandler {

    /**
     * Segment that marks a navigation link; the regex matches it case-sensitively, while
     * getPathValue compares it ignoring case.
     */
    private final String URL_KEY = "n";
    /**
     * matches() requires the whole URI to fit, so at least one character must follow the key
     * segment: "x/n/movies" matches and "x/n/" does not.
     */
    private final Pattern REGEX_MATCH = Pattern.compile(".*/"+URL_KEY+"/.+");

    private final AnalyticsContext analyticsContext;

    public NavigationDeepLinkHandler(AnalyticsContext analyticsContext) {

        this.analyticsContext = analyticsContext;
    }

    @Override
    public boolean handleDeepLink(Activity activity, Intent intent) {
        if(isValidIntent(intent)){
            Uri data = intent.getData();
            if(isNavigationLink(data)){
                final boolean success = fireNavigationLink(data);
                // Success means a path was found and the menu load has started; it is returned
                // before the load finishes, and the screen opens later from a callback.
                if (success) {
                    intent.setAction(null);
                    intent.setData(null);
                }
                return success;
            }
        }
        return false;
    }

    private boolean isValidIntent(Intent intent){
        // Only ACTION_VIEW intents are handled; a null intent or a null action gives false.
        if(intent == null || intent.getAction()==null || !intent.getAction().equals(Intent.ACTION_VIEW)){
            return false;
        }
        return true;
    }

    /**
     * This method checks if the uri is a navigation link.
     * A navigation link can be /n/xx and /n/xx/yy
     * @param data The Data from the intent
     * @return true if the uri matches the regex
     */
    private boolean isNavigationLink(Uri data){
        if(data==null){
            return false;
        }
        String uriString = data.toString();
        Matcher matcher = REGEX_MATCH.matcher(uriString);
        return matcher.matches();

    }

    /**
     * Fires the navigation logic
     * @param uri the navigation link
     */
    private boolean fireNavigationLink(Uri uri) {
        String campaign;
        // The campaign defaults to no_campaign when the query parameter is absent.
        if (uri.getQueryParameter("campaign") != null) {
            campaign = uri.getQueryParameter("campaign");
        } else {
            campaign = "no_campaign";
        }
        // Tracked before the path is checked, so a link with an empty segment after n, such as
        // "x/n//y", is still recorded even though false is returned.
        analyticsContext.put(AnalyticDataKey.SECTION_0, "deeplink")
                .put(AnalyticDataKey.SECTION_1, "navigation")
                .put(AnalyticDataKey.CAMPAIGN, campaign)
                .trackState();
        final String path = getPathValue(uri, URL_KEY);
        if(!TextUtils.isEmpty(path)){
            NavigationController.getInstance().loadNavigation(new NavigationController.ContentCallback() {
                @Override
                public void onContentLoaded(MenuContentVO menu) {
                    // Order matters: a path under the My Library menu comes first, then a child of
                    // the structured settings when that section exists, and anything else is
                    // opened as a catalog content type.
                    if(MenuItemVO.isChildOf(menu.getMenu(),ContentType.MyLibrary.getNavId(),path)){
                        showMyLibraryTab(path);
                    } else if(menu.getSettingsStructured()!=null &&
                            MenuItemVO.isChild(menu.getSettingsStructured().getItems(),path)){
                        showSettingsStructure(menu.getSettingsStructured(), path);
                    }
                    else {
                        showCatalog(path);
                    }
                }
            }, new NavigationController.OnResponseErrorListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    // Any load failure falls back to the home browse screen, even though
                    // handleDeepLink has already reported success.
                    showHome();
                }
            });
            return true;
        } else{
            return false;
        }
    }

    /**
     * Returns the segment after the first one equal to key, ignoring case, or null if key is
     * missing or last. For example, "x/n/movies/new" and "x/n/movies?campaign=a" give "movies".
     */
    private String getPathValue(Uri uri, String key){
        // The query is stripped before splitting on slashes, and the first segment equal to the
        // key wins.
        List<String> path = Arrays.asList(uri.buildUpon().clearQuery().build().toString().split("/"));
        for (int i = 0; i < path.size(); i++) {
            if (path.get(i).equalsIgnoreCase(key)) {
                if (i + 1 < path.size()) {
                    return path.get(i+1);
                }
            }
        }
        return null;
    }

    private void showHome(){
        final Intent intent = NavigationController.getBrowseIntent(MainAppModule.mainAppContext(),ContentType.Home);
        // Started from the application context, which Android requires FLAG_ACTIVITY_NEW_TASK for;
        // the other launchers below add it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainAppModule.mainAppContext().startActivity(intent);
    }

    private void showMyLibraryTab(String path) {
        final Intent intent = NavigationController.getBrowseIntent(MainAppModule.mainAppContext(), ContentType.getInstance(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainAppModule.mainAppContext().startActivity(intent);
    }

    private void showSettingsStructure(MenuItemVO settingsItem, String path) {
        // The chain of settings items down to the path is passed on together with the settings
        // item and the path.
        final ArrayList<MenuItemVO> menuItemPath = MenuItemVO.getChildPath(settingsItem.getItems(),path);
        final Intent intent = NavigationController.getSettingsStructuredIntent(MainAppModule.mainAppContext(), settingsItem, menuItemPath, path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainAppModule.mainAppContext().startActivity(intent);

    }

    private void showCatalog(String path) {
        final Intent intent = NavigationController.getBrowseIntent(MainAppModule.mainAppContext(), ContentType.getInstance(path));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainAppModule.mainAppContext().startActivity(intent);
    }
}
