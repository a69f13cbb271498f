/*
 * Static factory methods that assemble each request dispatcher from the other modules' providers.
 * Every method builds a new dispatcher on each call with `new`, so callers never share dispatcher
 * state. The catalog and browse-menu dispatchers also each get their own new
 * GetRequestSynchronizer. Most dispatchers take the module's request queue plus one or more GET or
 * POST request factories. Authentication error handling, URL providers and converters are added
 * only where a dispatcher needs them.
 */
package com.welravel.skystore.core.module.model.dispatcher;

import com.welravel.skystore.core.model.dispatcher.BoxSetMovieDetailsRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.BoxSetMovieEntitlementRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.BoxSetSeasonDetailsRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.BoxSetSeasonListRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.BrowseMenuRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.CatalogRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.EmailUsDispatcher;
import com.welravel.skystore.core.model.dispatcher.EmailUsRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.FranchiseRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.PinManagementDispatcher;
import com.welravel.skystore.core.model.dispatcher.PinManagementRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.ProgrammeDetailsRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.UserSTBDispatcher;
import com.welravel.skystore.core.model.dispatcher.UserSTBRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetEntitlementDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetMovieDetailsDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.BoxSetSeasonDetailsDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.EmailUsDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.FAQDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.FranchiseDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.ProgrammeDetailsDispatcherListener;
import com.welravel.skystore.core.model.request.get.UserOptionsConverterFactory;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.converter.ConverterModule;
import com.welravel.skystore.core.module.model.filter.MenuFilterModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.CatalogUrlProviderModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;

public class DispatcherModule {

    /**
     * The maintenance page URL is read from the URL provider here, once, when the dispatcher is
     * built. The synchronizer comes from GetRequestSynchronizerModule, which makes a fresh
     * instance per call, so it is not shared with the browse-menu dispatcher.
     */
    public static CatalogRequestDispatcher catalogRequestDispatcher() {
        return new CatalogRequestDispatcher(
                GetRequestFactoryModule.myLibraryRequestFactory(),
                GetRequestFactoryModule.maintenancePageRequestFactory(),
                SkyUrlProviderModule.skyUrlProvider().maintenancePageUrl(),
                GetRequestSynchronizerModule.getRequestSynchroniser()
        );
    }

    /**
     * The widest wiring in this module: four GET factories, preferences, the URL provider itself
     * rather than a single URL, the account manager, the signed-in menu filter, a connectivity
     * checker and its own new synchronizer.
     */
    public static BrowseMenuRequestDispatcher browseMenuRequestDispatcher() {
        return new BrowseMenuRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.menuRequestFactory(),
                GetRequestFactoryModule.hardCatalogRequestFactory(),
                GetRequestFactoryModule.templateRequestFactory(),
                GetRequestFactoryModule.userInfoRequestFactory(),
                SkyPreferencesModule.skyPreferences(),
                SkyUrlProviderModule.skyUrlProvider(),
                AccountManagerModule.skyAccountManager(),
                MenuFilterModule.signedInMenuFilter(),
                ConnectivityCheckerModule.androidConnectivityChecker(),
                GetRequestSynchronizerModule.getRequestSynchroniser()
        );
    }

    public static RequestDispatcher<ProgrammeDetailsDispatcherListener> pdpRequestDispatcher() {
        // The entitlement converter factory is fetched into a local and passed last. It sits
        // alongside the franchise request factory, the account manager and the authentication
        // error handler.
        UserOptionsConverterFactory factory = ConverterModule.entitlementConverterFactory();
        return new ProgrammeDetailsRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.franchiseRequestFactory(),
                AccountManagerModule.skyAccountManager(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler(),
                factory
        );
    }

    public static RequestDispatcher<BoxSetMovieDetailsDispatcherListener> boxSetMovieDetailsRequestDispatcher() {
        // Needs only the queue and a single details request factory, with no authentication
        // handling.
        return new BoxSetMovieDetailsRequestDispatcher(RequestQueueModule.requestQueue(), GetRequestFactoryModule.boSetMovieDetailsRequestFactory());
    }

    public static RequestDispatcher<BoxSetSeasonDetailsDispatcherListener> boxSetSeasonDetailsRequestDispatcher() {
        // Takes two GET factories, one for season details and one for season entitlement, so the
        // dispatcher can issue both kinds of request.
        return new BoxSetSeasonDetailsRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.boxSetSeasonDetailsRequestFactory(),
                GetRequestFactoryModule.entitlementSeasonRequestFactory()
        );
    }

    public static RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetSeasonListRequestDispatcher() {
        // Shares its request factory and listener type with boxSetEntitlementRequestDispatcher
        // below; only the dispatcher class differs.
        return new BoxSetSeasonListRequestDispatcher(RequestQueueModule.requestQueue(), GetRequestFactoryModule.boxSetSeasonEntitlementRequestFactory());
    }

    public static RequestDispatcher<BoxSetEntitlementDispatcherListener> boxSetEntitlementRequestDispatcher() {
        // Same boxSetSeasonEntitlementRequestFactory as the season-list dispatcher, wrapped in the
        // movie-entitlement dispatcher class instead.
        return new BoxSetMovieEntitlementRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.boxSetSeasonEntitlementRequestFactory()
        );
    }

    public static RequestDispatcher<FranchiseDispatcherListener> franchiseRequestDispatcher() {
        // The sort-and-filter URL parameter adder lets this dispatcher extend franchise URLs with
        // query parameters before requesting them.
        return new FranchiseRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.franchiseRequestFactory(),
                CatalogUrlProviderModule.sortAndFilterUrlParameterAdder()
        );
    }

    public static UserSTBDispatcher userSTBDispatcher() {
        // Combines a GET factory for households with a POST factory for send-to-STB, plus the
        // authentication error handler for failed calls.
        return new UserSTBRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.householdsRequestFactory(),
                PostRequestFactoryModule.sendToStbRequestFactory(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler()
        );
    }

    public static RequestDispatcher<FAQDispatcherListener> faqRequestDispatcher() {
        // The two GET factories match the two endpoints FAQRequestDispatcher reads from its
        // extras. That dispatcher keeps per-dispatch request and response fields, which is one
        // reason a new instance per call matters.
        return new FAQRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.helpSummaryRequestFactory(),
                GetRequestFactoryModule.helpQuestionAnswerRequestFactory()
        );
    }

    public static EmailUsDispatcher<EmailUsDispatcherListener> emailUsDispatcher() {
        // Pairs a POST factory with the whole URL provider rather than a fixed URL.
        return new EmailUsRequestDispatcher(
                RequestQueueModule.requestQueue(),
                PostRequestFactoryModule.emailUsRequestFactory(),
                SkyUrlProviderModule.skyUrlProvider()
        );
    }

    public static PinManagementDispatcher pinManagementDispatcher() {
        // Two GET factories, for the parental PIN and the transact PIN info, plus the URL provider
        // and the authentication error handler.
        return new PinManagementRequestDispatcher(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.parentalPinGetRequestFactory(),
                GetRequestFactoryModule.transactPinInfoRequestFactory(),
                SkyUrlProviderModule.skyUrlProvider(),
                AuthenticationErrorHandlerModule.authenticationErrorHandler()
        );
    }

}
