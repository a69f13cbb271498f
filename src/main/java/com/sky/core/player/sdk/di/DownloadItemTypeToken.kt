/*
 * Token for DownloadManagerImpl; its TypeReference supertype carries the type argument that
 * erasure would otherwise drop.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadManagerImpl
import org.kodein.type.TypeReference

class DownloadItemTypeToken: TypeReference<DownloadManagerImpl>()
