/*
 * Abstracts access to a DaoProvider and the adding and removing of TableObserver listeners.
 */
package com.sky.core.player.sdk.db

abstract class RoomDatabaseBase {

    abstract fun getDatabase(): DaoProvider

    abstract fun addObserver(observer: TableObserver)

    abstract fun removeObserver(observer: TableObserver)
}
