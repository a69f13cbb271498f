/*
 * A TypeReference subclass that captures RoomDatabaseBase as a full generic type for injector
 * bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.db.RoomDatabaseBase
import org.kodein.type.TypeReference

class DatabaseTypeTokenB : TypeReference<RoomDatabaseBase>()
