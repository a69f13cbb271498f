@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.db.SdkDatabasesImpl
import org.kodein.type.TypeReference

// Type token for SDK database instance
class DatabaseTypeToken : TypeReference<SdkDatabasesImpl>()
