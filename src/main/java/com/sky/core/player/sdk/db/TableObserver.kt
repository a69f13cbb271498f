package com.sky.core.player.sdk.db

/**
 * TableObserver is an observer to an offline storage database.
 */
interface TableObserver {

    /**
     * Method is invoked when a row is modified in a table.
     *
     * @param db name of the offline storage
     * @param table name of the table in the DB
     * @param id identifier of the row
     */
    fun onRowChanged(db: String, table: String, id: String?)

    /**
     * Method is invoked when the database has been modified as a whole. Does nothing by default.
     *
     * @param db name of the offline storage.
     */
    fun onDatabaseChanged(db: String) { }
}
