/*
 * Declares the two DAO accessors the database exposes; the companion only registers the interface
 * and its companion with StringDecoder.
 */
package com.sky.core.player.sdk.db

import strings.StringDecoder

interface DaoProvider {

    companion object {

        init {
            StringDecoder.register(DaoProvider::class.java, 547)
            StringDecoder.register(Companion::class.java, 491)
        }
    }

    fun getStateDao(): StateDao

    fun getOfflineInfoDao(): OfflineInfoDao
}
