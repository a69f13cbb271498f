/*
 * Subclassing TypeReference keeps PlayerConfiguration2 in the superclass signature, giving Kodein
 * a runtime token for it.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.type.TypeReference

class DataRepositoryTypeToken: TypeReference<PlayerConfiguration2>()
