/*
 * Holds one SQLite helper for the database named "sky" and hands out downloads-table accessors
 * built on it. The helper is created when the class first initialises, so the app context must be
 * available by then.
 */
package com.welravel.skystore.core.module.model.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.welravel.skystore.core.model.database.DownloadsTable;
import com.welravel.skystore.core.model.database.DownloadsTableSQLImpl;
import com.welravel.skystore.core.model.database.SkyDbHelper;
import com.welravel.skystore.core.module.MainAppModule;

public class DatabaseModule {

    private static final String DB_NAME = "sky";
    private static final SQLiteOpenHelper skyDbHelper = new SkyDbHelper(MainAppModule.mainAppContext(), DB_NAME);

    private static SQLiteOpenHelper helper() {
        return skyDbHelper;
    }

    public static DownloadsTable downloadsTable() {
        // Each call returns a new table object, but all of them share the single static helper.
        return new DownloadsTableSQLImpl(helper());
    }

}
