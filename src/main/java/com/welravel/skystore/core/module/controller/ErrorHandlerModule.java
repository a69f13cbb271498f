/*
 * Builds a new common error handler on each call, pulling its collaborators from the other static
 * modules: app context, toaster, dialog helper, account manager, downloads repository,
 * maintenance-page request factory, URL provider and request queue.
 */
package com.welravel.skystore.core.module.controller;

import com.welravel.skystore.core.controller.error.CommonErrorHandler;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;

public class ErrorHandlerModule {
    public static ErrorHandler errorHandler(int baseId) {
        // baseId goes straight to the handler. RequestQueueModule is called twice, once for the
        // queue's cache and once for the queue itself.
        return new CommonErrorHandler(MainAppModule.mainAppContext(), ToasterModule.skyToaster(), baseId, DialogHelperModule.skyDialogHelper(), AccountManagerModule.skyAccountManager(), DownloadsRepositoryModule.downloadsRepository(), GetRequestFactoryModule.maintenancePageRequestFactory(), SkyUrlProviderModule.skyUrlProvider(), RequestQueueModule.requestQueue().getCache(), RequestQueueModule.requestQueue());
    }
}
