/*
 * Gives Kodein a runtime type token for MediaDrm, with visibility checks suppressed.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.downloads

import android.media.MediaDrm
import org.kodein.type.TypeReference

internal class MediaDrmTypeToken : TypeReference<MediaDrm>()
