/*
 * Token that lets Kodein bind and look up DownloadEventStream by its full runtime type.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadEventStream
import org.kodein.type.TypeReference

class DownloadTypeToken: TypeReference<DownloadEventStream>()
