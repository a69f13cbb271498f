/*
 * Creates dialog helpers and a dialog helper factory. Each helper is new per call and wired to
 * preferences, app resources, the account manager and the downloads repository; the factory is
 * built without arguments.
 */
package com.welravel.skystore.core.module.view;

import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.SkyDialogHelper;
import com.welravel.skystore.core.view.SkyDialogHelperFactory;

public class DialogHelperModule {

    public static DialogHelper skyDialogHelper() {
        // Nothing is cached, so each caller gets its own helper built over whatever those modules
        // return at that moment.
        return new SkyDialogHelper(
                SkyPreferencesModule.skyPreferences(),
                MainAppModule.resources(),
                AccountManagerModule.skyAccountManager(),
                DownloadsRepositoryModule.downloadsRepository()
        );
    }

    public static SkyDialogHelperFactory skyDialogHelperFactory() {
        return new SkyDialogHelperFactory();
    }
}
