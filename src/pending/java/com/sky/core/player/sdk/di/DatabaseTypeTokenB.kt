package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.db.RoomDatabaseBase
import org.kodein.type.n_2

/**
 * Pins RoomDatabaseBase, unlike DatabaseTypeToken, which pins SdkDatabasesImpl.
 */
class DatabaseTypeTokenB : n_2<RoomDatabaseBase>()
