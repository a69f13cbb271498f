/*
 * Assembles a cookie-based authentication error handler from the app context, the request queue
 * and the account manager that other modules supply.
 */
package com.welravel.skystore.core.module.model;

import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.error.CookieAuthenticationErrorHandler;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;

public class AuthenticationErrorHandlerModule {

    public static AuthenticationErrorHandler authenticationErrorHandler() {
        // A new handler is made on each call, and its three collaborators are fetched from their
        // modules at that moment.
        return new CookieAuthenticationErrorHandler(MainAppModule.mainAppContext(), RequestQueueModule.requestQueue(), AccountManagerModule.skyAccountManager());
    }
}
