package com.sky.core.player.sdk.downloads

import com.sky.core.player.sdk.db.RoomDatabaseBase
import org.kodein.type.n_2

/** Kodein type token for [RoomDatabaseBase]. */
class DatabaseTypeToken : n_2<RoomDatabaseBase>()
