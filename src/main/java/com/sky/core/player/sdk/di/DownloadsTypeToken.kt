/*
 * Supplies DownloadEventManagerImpl to Kodein as a type token kept in the TypeReference
 * superclass.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.downloads.DownloadEventManagerImpl
import org.kodein.type.TypeReference

class DownloadsTypeToken: TypeReference<DownloadEventManagerImpl>()
