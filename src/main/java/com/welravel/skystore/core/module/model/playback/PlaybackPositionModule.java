/*
 * Assembles playback position collaborators from the app's other modules. The updater receives the
 * shared request queue, two POST request factories (one for setting the playback position and one
 * for concurrency requests), the main-thread handler, the downloads repository, the authentication
 * error handler, a connectivity checker and a key that the environment helper reads using the app
 * context. Both methods build a new object on each call.
 */
package com.welravel.skystore.core.module.model.playback;

import com.welravel.skystore.core.controller.PlaybackPositionSynchronizer;
import com.welravel.skystore.core.controller.PlaybackPositionUpdater;
import com.welravel.skystore.core.controller.SkyPlaybackPositionSynchronizer;
import com.welravel.skystore.core.controller.SkyPlaybackPositionUpdater;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

public class PlaybackPositionModule {

    /**
     * The downloads repository passed here is the lazily created singleton, so this updater works
     * on the same instance as every other user of DownloadsRepositoryModule.
     */
    public static PlaybackPositionUpdater playbackPositionUpdater() {
        return new SkyPlaybackPositionUpdater(RequestQueueModule.requestQueue(),
                                              PostRequestFactoryModule.setPlaybackPositionRequestFactory(),
                                              PostRequestFactoryModule.sendConcurrencyRequestFactory(),
                                              HandlerModule.mainThreadHandler(),
                                              DownloadsRepositoryModule.downloadsRepository(),
                                              AuthenticationErrorHandlerModule.authenticationErrorHandler(),
                                              ConnectivityCheckerModule.androidConnectivityChecker(),
                                              EnvironmentHelper.getCCAuthKey(MainAppModule.mainAppContext()));
    }

    /**
     * Takes no dependencies; a new synchronizer is created on each call.
     */
    public static PlaybackPositionSynchronizer playbackPositionSynchronizer() {
        return new SkyPlaybackPositionSynchronizer();
    }
}
