/*
 * Lazily builds one downloads repository from the database downloads table and the image URL
 * generator, and returns that same instance on every later call.
 */
package com.welravel.skystore.core.module.model.download;

import com.welravel.skystore.core.model.database.DownloadsMapRepository;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.module.model.database.DatabaseModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;

public class DownloadsRepositoryModule {

    private static DownloadsRepository downloadsMemoryRepository;

    /**
     * Synchronized so that two threads making the first call together cannot each build a
     * repository.
     */
    public static synchronized DownloadsRepository downloadsRepository() {
        if (downloadsMemoryRepository == null) {
            downloadsMemoryRepository = new DownloadsMapRepository(DatabaseModule.downloadsTable(), ImageUrlGeneratorModule.imageUrlGenerator());
        }
        return downloadsMemoryRepository;
    }
}
