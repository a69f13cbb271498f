/*
 * Type token giving Kodein the Android MediaDrm type at runtime.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.media.MediaDrm
import org.kodein.type.TypeReference

class MediaDrmTypeToken: TypeReference<MediaDrm>()
