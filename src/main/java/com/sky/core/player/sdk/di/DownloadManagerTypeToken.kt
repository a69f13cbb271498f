/*
 * Gives Kodein a runtime token for the DownloadManager interface through the TypeReference
 * supertype.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadManager
import org.kodein.type.TypeReference

class DownloadManagerTypeToken: TypeReference<DownloadManager>()
