package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.db.SdkDatabasesImpl
import org.kodein.type.n_2

// Type token for SDK database instance
class DatabaseTypeToken : n_2<SdkDatabasesImpl>()
