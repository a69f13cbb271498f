/*
 * Builds the list of deep-link handlers on each call: a product-page handler using the URL
 * provider, the shared account manager and analytics, followed by a navigation handler using
 * analytics.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.controller.DeepLinkHandler;
import com.welravel.skystore.core.controller.NavigationDeepLinkHandler;
import com.welravel.skystore.core.controller.PDPDeepLinkHandler;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.support.arrow.collections.Lists;

import java.util.List;

public class DeepLinkModule {
    public static List<DeepLinkHandler> deepLinkHandler() {
        // Each call creates new handlers and a new list; only the account manager is a shared
        // singleton.
        return Lists.newArrayList(new DeepLinkHandler[]{
                new PDPDeepLinkHandler(SkyUrlProviderModule.skyUrlProvider(), AccountManagerModule.skyAccountManager(), AnalyticsModule.analytics()),
                new NavigationDeepLinkHandler(AnalyticsModule.analytics())
        });
    }
}
