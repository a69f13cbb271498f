@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import kotlinx.coroutines.CoroutineScope
import org.kodein.type.TypeReference

/**
 * Records CoroutineScope in the supertype; DownloadServiceBinding reads it back through superType.
 */
class DownloadServiceTypeToken: TypeReference<CoroutineScope>()
